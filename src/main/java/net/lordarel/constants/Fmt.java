/*
 * Small string tokens and format patterns for building text. HREF_FMT and PERC are
 * java.util.Formatter patterns, SQL_DATE_LONG is a date pattern, and the rest are literal pieces.
 */
package net.lordarel.constants;

/**
 * Defines formatting tokens used throughout the application.
 * 
 */
public interface Fmt {

	public static final String HREF = "href";
	/**
	 * The first %s is the URL and the second the link text: String.format(HREF_FMT, "u", "t")
	 * gives <a href="u">t</a>.
	 */
	public static final String HREF_FMT = "<a href=\"%s\">%s</a>";
	
	// misc
	public static final String US_DOLLAR_CURRENCY = "$";
	public static final String L_PAREN = "(";
	public static final String R_PAREN = ")";
	public static final String K = "k"; // kilo postfix
	public static final String M = "m"; // mega postfix
	/**
	 * A SimpleDateFormat pattern in which HH is the 24-hour clock, so 3 pm prints as 15.
	 */
	public static final String SQL_DATE_LONG = "yyyy-MM-dd HH:mm:ss";
	public static final String SP = " ";
	public static final String SP2 = "  ";
	public static final String NL = "\n";
	public static final String DECIMAL = ".";
	/**
	 * %% prints a literal percent sign: String.format(PERC, 50) gives "50%".
	 */
	public static final String PERC = "%s%%";
	
	public static final String ARROW = "->";
	public static final String HASH = "#";
	public static final String AT = "@";
	/**
	 * The same "." as DECIMAL above.
	 */
	public static final String PERIOD = ".";
	public static final String PLUS = "+";
	public static final String SLASH_F = "/";
	/**
	 * The Java literal is a single backslash character.
	 */
	public static final String SLASH_B = "\\";
	public static final String DASH = "-";
	public static final String UNDER = "_";
	public static final String EQ = "=";
	
	// formatting constants
	public static final String DASH_SPACED = " - ";
	public static final String NP = "\n\n";
	
	public static final String ZERO = "0";
	
	public static final String COMMA = ",";
	public static final String HTML_BREAK = "<br />";

	public static final String COLON = ":";
	
}
