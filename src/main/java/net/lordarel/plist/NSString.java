package net.lordarel.plist;

import java.io.UnsupportedEncodingException;

public class NSString extends NSObject {

	private static final long serialVersionUID = 1L;

	private String content;

	/**
	 * Instantiates a new iOS compatible string from a byte array.
	 * 
	 * @param bytes
	 *            The bytes that make up the string.
	 * @param encoding
	 *            The encoding of the bytes.
	 * */
	public NSString(byte[] bytes, String encoding) throws UnsupportedEncodingException {
		// Throws UnsupportedEncodingException when the encoding name is not supported; no content
		// is set then.
		content = new String(bytes, encoding);
	}

	/**
	 * Instantiates a new iOS compatible string.
	 * 
	 * @param string
	 *            the string to be made iOS compatible.
	 * */
	public NSString(String string) {
        try {
        	// If UTF-8 is reported as unsupported, the trace is printed and content stays null, so
        	// toString() returns null.
        	content = new String(string.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException uee) {
        	   uee.printStackTrace();
        }
		
	}

	/**
	 * Gets the content of the string.
	 * 
	 * @return A {@link String} object.
	 * */
	public String toString() {
		return content;
	}

	/**
	 * Generates the XML representation of the string.
	 * 
	 * @param indent	An indent {@link String} to use as prefix when generating the XML.
	 * 
	 * @return The generated XML {@link String} representation of the string.
	 */
	public String toXML(String indent) {
		String xml = indent + "<string>";
		// Every < and > becomes a space, so "a<b>" is written as "a b ".
		xml += content.replace("&", "&amp;").replaceAll("<|>", " ");
		xml += "</string>";
		return xml;
	}

}
