/*
 * Holds string tokens naming the app's sections and screens, grouped by the banner comments into
 * main sections, secondary (more) sections and standalone screens. As interface fields they are
 * implicitly public static final. Because they are compile-time constants, their values are copied
 * into the classes that use them, so a changed value takes effect only after those classes are
 * recompiled. Many names also appear in Controllers and CommentTypes with different values. A
 * class implementing two of these interfaces must qualify such names, because an unqualified one
 * is ambiguous and will not compile.
 */
package net.lordarel.constants;

/**
 * Defines tokens used throughout the application.
 * These will be used to support generic data
 * types and other application specific functionality 
 * in a configurable manner.
 * 
 */
public interface AppSections {
	
	/**
	 * Top-level groupings: MAIN for the primary sections and MORE for the secondary list;
	 * Controllers.MORE holds the same "More" string.
	 */
	public static final String MAIN = "Main";
	public static final String MORE = "More";
	
	// *****************************************************************************
	// MAIN > HOME
	// ***************************************************************************** 
	public static final String HOME = "Home";
	/**
	 * Most tokens are the constant's name in CamelCase, and detail screens add "Detail"; the
	 * exceptions are marked below so nobody derives a value from a name.
	 */
	public static final String TWITTER = "Twitter";
	public static final String TWITTER_DETAIL = "TwitterDetail";
	public static final String FAN_WALL = "FanWall";
	/**
	 * Exception: the value is "PhotosGallery", not "PhotosDetail", and differs from the PHOTOS
	 * value only by its suffix.
	 */
	public static final String PHOTOS_DETAIL = "PhotosGallery";
	public static final String PHOTOS = "Photos";
	public static final String AURASMA = "Aurasma";
	public static final String GEOFENCING="GeoFencing";
	public static final String UPDATES = "Updates";
	
	// *****************************************************************************
	// MAIN > NEWS
	// ***************************************************************************** 
	public static final String NEWS = "News";
	/**
	 * Follows the section-plus-"Detail" pattern, like MUSIC_DETAIL, LOCATIONS_DETAIL and
	 * VIDEOS_DETAIL.
	 */
	public static final String NEWS_DETAIL = "NewsDetail";
	
	// *****************************************************************************
	// MAIN > MUSIC
	// *****************************************************************************
	public static final String MUSIC = "Music";
	public static final String MUSIC_DETAIL = "MusicDetail";
	/**
	 * Unlike the short tokens around it, this value is a fully qualified class name outside the
	 * net.lordarel packages.
	 */
	public static final String SOUNDBOARD = "com.piasmedia.soundboard.PMSoundBoardActivity"; // does not follow convention
	
	// *****************************************************************************
	// MAIN > PLAYLIST
	// *****************************************************************************
	public static final String PLAYLIST = "Playlist";
	
	// *****************************************************************************
	// MAIN > LOCATIONS
	// *****************************************************************************
	public static final String LOCATIONS = "Locations";
	public static final String LOCATIONS_DETAIL = "LocationsDetail";
	public static final String INTERACTIVE_MAP = "InteractiveMap";
	public static final String VENUES = "Venues";
	
	// *****************************************************************************
	// MAIN > VIDEO
	// ***************************************************************************** 
	public static final String VIDEOS = "Videos";
	public static final String VIDEOS_DETAIL = "VideosDetail";
		
	// *****************************************************************************
	// MAIN > USTREAM
	// ***************************************************************************** 
	public static final String USTREAM = "Ustream";
	/**
	 * LIVESTREAM shares the Ustream banner but is its own token, and Controllers also keeps
	 * USTREAM and LIVESTREAM apart.
	 */
	public static final String LIVESTREAM = "Livestream";
	
	// *****************************************************************************
	// MAIN > ITEMS
	// ***************************************************************************** 
	public static final String ITEMS = "Items";
	/**
	 * The items group has three tokens: the section, its list and its detail.
	 */
	public static final String ITEMS_LIST = "ItemsList";
	public static final String ITEMS_DETAIL = "ItemsDetail";
	
	// *****************************************************************************
	// MAIN > FEATURES
	// ***************************************************************************** 
	public static final String FEATURES = "Features";
	/**
	 * Exception: FEATURE_DETAIL is singular and its value is "FeaturesCategories", a categories
	 * name rather than a "Detail" one.
	 */
	public static final String FEATURE_DETAIL="FeaturesCategories";

	
	// *****************************************************************************
	// MAIN > DIRECTORY
	// ***************************************************************************** 
	public static final String DIRECTORY = "Directory";
	/**
	 * A list token for the directory section; there is no directory detail token here, though
	 * Controllers has DETAIL_DIRECTORY.
	 */
	public static final String DIRECTORY_LIST = "DirectoryList";
	
	// *****************************************************************************
	// MAIN SECONDARY (MORE) > ATTENDEES
	// ***************************************************************************** 
	public static final String ATTENDEES = "Attendees";
	
	// *****************************************************************************
	// MAIN SECONDARY (MORE) > ABOUT
	// ***************************************************************************** 
	public static final String ABOUT = "About";
	/**
	 * Filed under the ABOUT banner but a separate token; Controllers.TIP_CALC names its
	 * controller.
	 */
	public static final String TIP_CALC = "TipCalculator";
	
	// *****************************************************************************
	// MAIN SECONDARY (MORE) > SPEAKERS
	// ***************************************************************************** 
	public static final String SPEAKERS = "Speakers";
	
   	// *****************************************************************************
	// MAIN SECONDARY (MORE) > DISCOGRAPHY
	// ***************************************************************************** 
	public static final String DISCOGRAPHY_LIST = "DiscographyList";
	/**
	 * The discography group declares its list and detail before the section token itself; order
	 * has no effect, only the values matter.
	 */
	public static final String DISCOGRAPHY_DETAIL = "DiscographyDetail";
	public static final String DISCOGRAPHY = "Discography";
	
	// *****************************************************************************
	// MAIN SECONDARY (MORE) > LINKS
	// ***************************************************************************** 
	public static final String LINKS = "Links";
	
   	// *****************************************************************************
	// MAIN SECONDARY (MORE) > FAVORITES
	// ***************************************************************************** 
	public static final String FAVORITES = "Favorites";
	
	// *****************************************************************************
	// MAIN SECONDARY (MORE) > STORE
	// *****************************************************************************
	public static final String STORE = "Store";
	/**
	 * Pairs with Controllers.INAPPPURCHASELIST, which holds the matching controller name.
	 */
	public static final String INAPPPURCHASELIST="InAppPurchaseList";
	public static final String COMMERCE = "Commerce";
	/**
	 * Exception: the value ends in "Dialog" rather than naming a section or list.
	 */
	public static final String GOLDEN_TICKET = "GoldenTicketDialog";
	
	// *****************************************************************************
	// MAIN SECONDARY (MORE) > EXTRAS
	// ***************************************************************************** 
	public static final String EXTRAS = "Extras";
	public static final String EXTRAS_CHILDREN_LIST = "ExtrasChildrenList";
	/**
	 * Besides the section and its child list, EXTRAS has a proxy token with no counterpart in
	 * Controllers.
	 */
	public static final String EXTRAS_PROXY = "ExtrasProxy";
	
   	// *****************************************************************************
	// MAIN SECONDARY (MORE) > TOUR
	// ***************************************************************************** 
	public static final String TOUR_DETAIL = "TourDetail";
	public static final String TOUR_GOING_USERS = "TourGoingUsers";
	public static final String TOUR = "Tour";
	public static final String TOUR_PHOTOS = "TourPhotos";
	
   	// *****************************************************************************
	// MAIN SECONDARY (MORE) > SESSIONS
	// ***************************************************************************** 
	public static final String SESSIONS_DETAIL = "TourDetail";
	/**
	 * SESSIONS_DETAIL just above holds "TourDetail", the same string as TOUR_DETAIL, so the two
	 * tokens are equal by value.
	 */
	public static final String SESSIONS = "Sessions";
	
   	// *****************************************************************************
	// MAIN SECONDARY (MORE) > BIOGRAPHY
	// ***************************************************************************** 
	public static final String BIOGRAPHY = "Biography";
	
   	// *****************************************************************************
	// FAN SECONDARY (MORE) > MESSAGES
	// ***************************************************************************** 
	public static final String MESSAGES = "Messages";
	/**
	 * The value says "MessagesReplies", plural, while the constant says MESSAGE; compare
	 * COMMENTS_REPLIES below.
	 */
	public static final String MESSAGE_REPLIES = "MessagesReplies";
	
   	// *****************************************************************************
	// FAN SECONDARY (MORE) > MORO CONNECT GALLERY
	// ***************************************************************************** 
	public static final String MORO_CONNECT_GALLERY = "MoroConnectGallery";
	
   	// *****************************************************************************
	// FAN SECONDARY (MORE) > BADGES 
	// ***************************************************************************** 
	public static final String BADGES_DETAIL = "BadgesDetail";
	public static final String BADGES = "Badges";
	
	// *****************************************************************************
	// FAN SECONDARY (MORE) > COMMENTS
	// ***************************************************************************** 
	public static final String COMMENTS_REPLIES = "CommentsReplies";
	/**
	 * The comments banner covers a run of fan features down to PHOTOCARDS, not only comments.
	 */
	public static final String USER_PROFILE = "UserProfile";
	public static final String RECENT_ACTIVITY = "RecentActivity";
	public static final String COMMENTS = "Comments";
	public static final String TOP_USERS = "TopUsers";
	public static final String USER_ACCOUNT = "UserAccount";
	public static final String MAILING_LIST = "MailingList";	
	public static final String FRIENDS = "Friends";
	/**
	 * Exception: SONIC_NOTIFY holds a word unrelated to the constant's name, and
	 * Controllers.SONIC_NOTIFY uses the same word.
	 */
	public static final String SONIC_NOTIFY = "CybeRen";
	public static final String POLLS = "Polls";
	public static final String POLLS_DETAIL = "PollsDetail";
	/**
	 * Exception: the value is "PhotocardsGallery", with a suffix the name lacks.
	 */
	public static final String PHOTOCARDS = "PhotocardsGallery";
	
	// *****************************************************************************
	// MENU SECONDARY (MORE) > CATEGORIES
	// ***************************************************************************** 
	public static final String CATEGORIES = "Categories";
	
	// *****************************************************************************
	// MENU SECONDARY (MORE) > MENUS
	// ***************************************************************************** 
	public static final String MENUS = "Menus";
	/**
	 * Section and item-detail tokens under MENUS; Controllers has MENUS, DETAIL_MENUS and
	 * CAT_MENUS for this group.
	 */
	public static final String MENUS_SECTION = "MenusSection";
	public static final String MENUS_ITEM_DETAIL = "MenusItemDetail";
	
	// *****************************************************************************
	// NOTIFICATIONS 
	// ***************************************************************************** 
	public static final String NOTIFICATIONS = "NotificationServicePopup";
	
	// *****************************************************************************
	// QR LAUNCH
	// *****************************************************************************
	public static final String QR_LAUNCH = "QRLaunch";
	
	// *****************************************************************************
	// WEB ACTIVITY
	// *****************************************************************************
	public static final String WEB_ACTIVITY = "WebActivity";
	
	// *****************************************************************************
	// SPORTS
	// *****************************************************************************
	public static final String ROSTER = "Roster";
	/**
	 * Sports tokens; ROSTER above also has a comment type and a controller under the same name.
	 */
	public static final String SPORTS_SCHEDULE = "SportsSchedule";
	public static final String SPORTS_STANDINGS = "SportsStandings";

	/**
	 * Like SOUNDBOARD, this value is a fully qualified class name rather than a short token, and
	 * it sits outside the banner groups.
	 */
	public static final String ZEROFRACTAL_AR = "com.artoolworks.ar.unity.UnityARPlayerActivity";
	
	//
	// SEARCH RESULTS TAG
	//
	public static final String SEARCH_RESULTS = "SearchResults";
		
}
