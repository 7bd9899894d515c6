package net.lordarel.constants;

/**
 * Defines constants for file names
 * 
 *
 */
public interface Files {

	/**
	 * Extensions include the leading dot, so they append directly to a base name.
	 */
	public static final String JPG = ".jpg";
	public static final String PNG = ".png";
	public static final String MP4 = ".mp4";
	public static final String M3U8 = ".m3u8";
	public static final String _3GP = ".3gp";
	public static final String M4V = ".m4v";
	public static final String APK = ".apk";
	
	/**
	 * This is an absolute storage path fixed at build time, not looked up at run time.
	 */
	public static final String SD_TMP = "/sdcard/tmp";
	
	/**
	 * Name of the file holding the saved ConfigModel that ConfigHelper writes and compares on each
	 * return to the foreground.
	 */
	public static final String DYNAMIC_CONFIG = "dynamic_config";
	/**
	 * The lock files share one suffix and differ only in their leading letters. Keep them distinct
	 * so one file never overwrites another.
	 */
	public static final String LOCKED_CONTENT_FILE = "lf237459283";
	public static final String GROUP_LOCK_STATUS = "glf237459283";
	public static final String PHOTO_LOCK_STATUS= "plf237459283";
	public static final String TRACK_LOCK_STATUS="mlf237459283";
	public static final String VIDEOS_LOCK_STATUS = "vlf237459283";
	
	/*
	 * RECENT ACTIVITY DATA FOR APPLICATION
	 */
	public static final String RECENT_ACTIVITY = "recent_activity";
	
	/*
	 * special case | points to assets
	 */
	public static final String INFOPLIST_PATH = "configuration/infoplist.xml"; // hard coded path; infoplist.xml is expected to exist in application assets directory
	public static final String NEWS_HTML = "htmltemplates/news_detail.html"; // hard coded path; file is expected to exist in application assets directory
	public static final String DEFAULT_HTML = "htmltemplates/web_detail.html"; // hard coded path; file is expected to exist in application assets directory
	public static final String CACHE_PRESENT_FLAG = "moroCachePresent";
	public static final String DATA_PRESENT_FLAG = "moroDataPresent";
	
}
