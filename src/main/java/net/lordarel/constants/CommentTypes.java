/*
 * Lowercase type strings for comments, one per content area. LOCATION is singular but holds
 * "locations", and FAN_WALL's value drops the underscore.
 */
package net.lordarel.constants;

/**
 * Defines constants for comment types
 * 
 *
 */
public interface CommentTypes {
	
	public static final String MUSIC = "music";
	public static final String NEWS = "news";
	public static final String MENUS = "menus";
	public static final String ITEM = "item";
	public static final String USTREAM = "ustream";
	public static final String VIDEO = "video";
	public static final String PHOTOS = "photos";
	public static final String FAN_WALL = "fanwall";
	public static final String TWITTER = "twitter";
	public static final String LOCATION = "locations";
	public static final String DISCOGRAPHY = "discography";
	public static final String ROSTER = "roster";
	public static final String SHOW = "show";
	/**
	 * SHOW and SHOW_PHOTOS have no same-named token in AppSections.
	 */
	public static final String SHOW_PHOTOS = "showphotos";
		
}
