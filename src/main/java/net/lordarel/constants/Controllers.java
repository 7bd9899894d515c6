/*
 * Maps screen roles to controller names. They are grouped as main sections, secondary (more)
 * sections, category screens with a CAT_ prefix, detail screens with a DETAIL_ prefix and further
 * secondary screens. Most values are a section stem plus "ViewController", with "Categories" or
 * "Detail" inserted for those groups. Several values stray from their constant names, so a value
 * should be read here rather than derived. Many constant names repeat those in AppSections with
 * different values, so code using both must qualify them.
 */
package net.lordarel.constants;

public interface Controllers {
	
	// Main
	public static final String HOME = "BandViewController";

	public static final String TWITTER = "MRTwitterViewController";
	public static final String FANWALL = "FanWallViewController";
	public static final String NEWS = "NewsViewController";
	public static final String MUSIC = "MusicViewController";
	public static final String PLAYLISTS = "PlaylistsViewController";
	public static final String LOCATIONS = "LocationsViewController";
	/**
	 * A detail controller kept among the main ones rather than in the Detail group below.
	 */
	public static final String DETAIL_LOCATIONS = "LocationsDetailViewController";
	public static final String SOUNDBOARD = "PMSoundboardViewController"; // does not follow convention
	/**
	 * Some values carry an "MR" prefix that the constant lacks, as here; "MRS" marks the sports
	 * ones further down.
	 */
	public static final String INTERACTIVE_MAP = "MRStaticMapViewController";
	public static final String PHOTOS = "PhotosViewController";
	public static final String VIDEOS = "VideosViewController";
	public static final String LIVESTREAM = "LivestreamViewController";
	public static final String FEATURES="FeaturesViewController";
	public static final String ITEMS = "ItemsViewController";
	public static final String AURASMA = "MRAurasmaViewController";
	
	// Main Secondary (More)
	public static final String ATTENDEES = "AttendeesViewController";
	public static final String ABOUT = "AboutViewController";
	/**
	 * The value starts with "MRPayWall", not "InAppPurchase" like the constant and its AppSections
	 * token.
	 */
	public static final String INAPPPURCHASELIST = "MRPayWallListViewController";
	public static final String SPEAKERS = "SpeakersViewController";
	public static final String DISCOGRAPHY = "DiscViewController";
	/**
	 * LINKS maps to "ProfileViewController", and CAT_LINKS below keeps the same "Profile" stem.
	 */
	public static final String LINKS = "ProfileViewController";
	public static final String FAVORITES = "FavoritesViewController";
	public static final String BIO = "BioViewController";
	public static final String USTREAM = "UstreamViewController";
	public static final String DIRECTORY = "DirectoryViewController";
	/**
	 * The detail controllers for directory and menus sit here rather than in the Detail group.
	 */
	public static final String DETAIL_DIRECTORY = "DirectoryDetailViewController";
	public static final String MENUS = "MenusViewController";
	public static final String DETAIL_MENUS = "MenusDetailViewController";
	public static final String TIP_CALC = "TipCalcViewController";
	/**
	 * Sports controllers use the "MRS" prefix, and so does SPORTS_PLAYER_VIEW further down.
	 */
	public static final String SPORTS_SCHEDULE = "MRSGameScheduleViewController";
	public static final String SPORTS_STANDINGS = "MRSStandingsViewController";
	public static final String ROSTER = "MRSRosterViewController";
	public static final String STORE = "StoreViewController";
	public static final String COMMERCE = "CommerceViewController";
	public static final String EXTRAS = "ExtrasViewController";
	public static final String SESSIONS = "SessionsViewController";
	/**
	 * TOUR is "TourBusViewController" but CAT_TOUR is "ShowsCategoriesViewController", so the tour
	 * names do not share one stem.
	 */
	public static final String TOUR = "TourBusViewController";
	
	public static final String QR_LAUNCH = "QRCodeViewController";

	// Categories
	public static final String CAT_FEATURES="FeaturesCategoriesViewController";
	/**
	 * Each CAT_ value inserts "Categories" before "ViewController" in its section's stem; for
	 * example NEWS "NewsViewController" gives "NewsCategoriesViewController".
	 */
	public static final String CAT_HOME = "BandCategoriesViewController";
	public static final String CAT_TWITTER = "TwitterCategoriesViewController";
	public static final String CAT_FANWALL = "FanWallCategoriesViewController";
	public static final String CAT_PHOTOS = "PhotosCategoriesViewController";
	public static final String CAT_NEWS = "NewsCategoriesViewController";
	public static final String CAT_MUSIC = "MusicCategoriesViewController";
	public static final String CAT_PLAYLISTS = "PlaylistsCategoriesViewController";
	public static final String CAT_LOCATIONS = "LocationsCategoriesViewController";
	public static final String CAT_VIDEOS = "VideosCategoriesViewController";
	public static final String CAT_USTREAM = "UstreamCategoriesViewController";
	public static final String CAT_ITEMS = "ItemsCategoriesViewController";
	public static final String CAT_DIRECTORY = "DirectoryCategoriesViewController";
	public static final String CAT_ATTENDEES = "AttendeesCategoriesViewController";
	public static final String CAT_ABOUT = "AboutCategoriesViewController";
	public static final String CAT_SPEAKERS = "SpeakersCategoriesViewController";
	public static final String CAT_DISCOGRAPHY = "DiscCategoriesViewController";
	public static final String CAT_LINKS = "ProfileCategoriesViewController";
	public static final String CAT_FAVORITES = "FavoritesCategoriesViewController";
	public static final String CAT_BIO = "BioCategoriesViewController";
	public static final String CAT_EXTRAS = "ExtrasCategoriesViewController";
	public static final String CAT_SESSIONS = "SessionsCategoriesViewController";
	public static final String CAT_TOUR = "ShowsCategoriesViewController";
	/**
	 * The mailing-list category uses the "Feedback" stem, matching MAILINGLIST's
	 * "FeedbackViewController".
	 */
	public static final String CAT_MAILINGLIST = "FeedbackCategoriesViewController";
	public static final String CAT_POLLS = "MRPollListCategoriesViewController";
	public static final String CAT_PHOTOCARDS = "PhotocardsCategoriesViewController";
	public static final String CAT_STORE = "StoreCategoriesViewController";
	/**
	 * The user-account category uses "Account", while USER_ACCOUNT below is
	 * "MRUserViewController".
	 */
	public static final String CAT_USER_ACCOUNT = "AccountCategoriesViewController";
	public static final String CAT_TOPUSERS = "TopUsersCategoriesViewController";
	public static final String CAT_MENUS = "MenusCategoriesViewController";
	
	// Detail
	public static final String DETAIL_ITEM = "ItemDetailViewController";
	public static final String DETAIL_NEWS = "NewsDetailViewController";
	public static final String DETAIL_MUSIC = "MusicDetailViewController";
	public static final String DETAIL_FEATURES = "FeaturesDetailViewController";
	public static final String DETAIL_VIDEO = "VideoDetailViewController";
	/**
	 * DETAIL_PHOTO is "PhotoViewController", without the Detail infix that the rest of this group
	 * has.
	 */
	public static final String DETAIL_PHOTO = "PhotoViewController";
	public static final String DETAIL_DISC = "DiscDetailViewController";
	public static final String DETAIL_TWITTER = "TwitterDetailViewController";
	public static final String DETAIL_POLLS = "MRPollDetailViewController";
	/**
	 * DETAIL_REVIEWS has no matching section constant in this interface.
	 */
	public static final String DETAIL_REVIEWS = "ReviewsDetailViewController";
	/**
	 * Badges detail uses an "MRAchievement" stem, like BADGES below.
	 */
	public static final String DETAIL_BADGES = "MRAchievementDetailViewController";
	public static final String DETAIL_SESSION = "SessionsDetailViewController";
	public static final String DETAIL_SPEAKERS = "SpeakersDetailViewController";
	public static final String DETAIL_TOUR = "TourBusDetailViewController";
	
	// Secondary (More)
	public static final String USER_ACCOUNT = "MRUserViewController";
	public static final String COMMENTS_REPLIES = "CommentsRepliesViewController";
	public static final String TOP_USERS = "TopUsersViewController";
	public static final String MAILINGLIST = "FeedbackViewController";
	public static final String FRIENDS = "FriendsViewController";
	public static final String MY_ACCOUNT = "MyAccountViewController";
	public static final String SONIC_NOTIFY = "MRCybeRenViewController";
	public static final String POLLS = "MRPollListViewController";	// more > fan > (polls)
	/**
	 * HOMEFEEDBACK's value ends in "View", not "ViewController".
	 */
	public static final String HOMEFEEDBACK = "HomeFeedbackView";
	public static final String PHOTOCARDS = "MRPhotocardsViewController";
	public static final String BADGES = "MRAchievementViewController";
	
	/**
	 * The same "More" string as AppSections.MORE, not a controller name.
	 */
	public static final String MORE = "More";
	
	public static final String SPORTS_PLAYER_VIEW = "MRSPlayerViewController";

	public static final String ZEROFRACTAL_AR = "MRARViewController";
	
	/**
	 * The value is the constant's name in CamelCase and contains no "View".
	 */
	public static final String MR_WEB_CONTROLLER = "MRWebController";

}
