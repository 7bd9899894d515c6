/*
 * Holds fixed name tables for app sections and maps a few section activity names to a list
 * activity and an item type code. The two build methods return a new array on each call, one of
 * controller names and one of activity names. The remaining methods compare an activity name
 * against "Discography", "Items", "Directory" and "Speakers", returning a specific name or code
 * for those and a fallback for anything else.
 */
package net.lordarel.helpers;

public class SectionHelper {

	// Get list of all standard Views
	public static String[] buildControllerArray() {

		// A fresh array is allocated on every call, so a caller may modify the result without
		// affecting others. Some names occur more than once, such as
		// "MRSGameScheduleViewController" and "MRSStandingsViewController", so a search by name
		// finds the earlier position.
		return new String[] { "BandViewController", "PhotosViewController",
				"NewsViewController", "MusicViewController",
				"TourBusViewController", "VideosViewController",
				"FeedbackViewController", "StoreViewController",
				"FanWallViewController", "BioViewController",
				"DiscViewController", "MRUserViewController",
                "AboutViewController", "ProfileViewController",
                "LivestreamViewController", "More",
				"AttendeesViewController", "ItemsViewController",
				"SessionsViewController", "PlaylistsViewController",
				"SpeakersViewController", "DirectoryViewController",
				"UstreamViewController", "ExtrasViewController",
				"TopUsersViewController", "FavoritesViewController",
				"LocationsViewController", "MenusViewController",
				"MyAccountViewController", "FriendsViewController",
                "QRCodeViewController", "TipCalcViewController",
                "FeaturesViewController", "HomeFeedbackView",
                "MRWebController", "MRPhotocardsViewController",
                "MRPollListViewController", "MRTwitterViewController",
                "MRSRosterViewController", "MRSGameScheduleViewController",
                "MRSStandingsViewController", "MRCybeRenViewController",
                "MRAurasmaViewController", "PMSoundboardViewController",
                "MRARViewController",
                "BandCategoriesViewController", "PhotosCategoriesViewController",
				"NewsCategoriesViewController", "MusicCategoriesViewController",
				"ShowsCategoriesViewController", "VideosCategoriesViewController",
				"FeedbackCategoriesViewController", "StoreCategoriesViewController",
				"FanWallCategoriesViewController", "BioCategoriesViewController",
				"DiscCategoriesViewController", "ProfileCategoriesViewController",
                "AboutCategoriesViewController",
				"AttendeesCategoriesViewController", "ItemsCategoriesViewController",
				"SessionsCategoriesViewController", "PlaylistsCategoriesViewController",
				"SpeakersCategoriesViewController", "DirectoryCategoriesViewController",
				"UstreamCategoriesViewController", "ExtrasCategoriesViewController",
				"TopUsersCategoriesViewController", "FavoritesCategoriesViewController",
				"LocationsCategoriesViewController", "MenusCategoriesViewController",
				"FeaturesCategoriesViewController", "MRPollListCategoriesViewController",
                "TwitterCategoriesViewController",
                "DirectoryDetailViewController", "SpeakersDetailViewController",
                "ItemDetailViewController", "DiscDetailViewController",
				"LocationsDetailViewController", "MenusDetailViewController",
                "MusicDetailViewController", "NewsDetailViewController",
                "TwitterDetailViewController", "SessionsDetailViewController",
                "TourBusDetailViewController", "VideoDetailViewController",
                "PhotoViewController", "FeaturesDetailViewController",
                "MRPollDetailViewController", "CommentsRepliesViewController",
    			"MRSGameScheduleViewController", "MRSStandingsViewController",
                "MRStaticMapViewController", "CommerceViewController",
                "MRPayWallListViewController"
        };
            
           
	}

	/**
	 * As with the controller table, a new array is returned on each call. Names repeat heavily,
	 * for example "Categories", "UserAccount" and "TourDetail", so an activity name alone does not
	 * identify a single position.
	 */
	public static String[] buildActivityArray() {
		return new String[] { "Home", "Photos", "News", "Music", "Tour",
				"Videos", "MailingList", "Store", "FanWall", "Biography",
				"Discography", "UserAccount", "About", "Links", "Livestream", "More",
				"Attendees", "Items", "Sessions", "Playlist", "Speakers",
				"Directory", "Ustream", "ExtrasProxy", "TopUsers", "Favorites",
				"Locations", "Menus", "UserAccount", "Friends", "QRLaunch",
				"TipCalculator", "Features", "MailingList", "WebActivity",
                "PhotocardsGallery", "Polls", "Twitter", "Roster",
                "SportsSchedule", "SportsStandings", "CybeRen",
                "Aurasma", "com.piasmedia.soundboard.PMSoundBoardActivity",
                "com.artoolworks.ar.unity.UnityARPlayerActivity", "Categories",
                "Categories", "Categories", "Categories", "Categories",
                "Categories", "Categories", "Categories", "Categories",
                "Categories", "Categories", "Categories", "Categories",
                "Categories", "Categories", "Categories", "Categories",
                "Categories", "Categories", "Categories", "Categories",
                "Categories", "Categories", "Categories", "Categories",
                "Categories", "Categories", "Categories",
                "ItemsDetail", "ItemsDetail", "ItemsDetail",
                "DiscographyDetail", "LocationsDetail", "MenusItemDetail",
				"MusicDetail", "NewsDetail", "TwitterDetail", "TourDetail",
                "TourDetail", "VideosDetail",
                "PhotosGallery", "FeaturesCategories", "PollsDetail",
                "CommentsReplies", "SportsSchedule", "SportsStandings",
                "InteractiveMap", "Commerce", "InAppPurchaseList"
                };

	}

	/**
	 * True exactly when getItemListActivity substitutes a different name. "Discography", "Items",
	 * "Directory" and "Speakers" give true, while "Photos" comes back unchanged and gives false. A
	 * null argument throws NullPointerException from equals.
	 */
	public static boolean isCoverfowItem(String activity) {

		String listActivity = getItemListActivity(activity);

		return !activity.equals(listActivity);

	}

	/**
	 * Names are matched case-sensitively with equals, so "discography" is returned as is.
	 */
	public static String getItemListActivity(String activity) {

		String listActivity = activity;

		if (activity.equals("Discography")) {
			listActivity = "DiscographyList";
		} else if (activity.equals("Items")) {
			listActivity = "ItemsList";
		} else if (activity.equals("Directory")) {
			listActivity = "DirectoryList";
		} else if (activity.equals("Speakers")) {
			// Speakers shares the directory list activity rather than having its own.
			listActivity = "DirectoryList";
		}

		return listActivity;
	}

	/**
	 * Codes are 0 for "Discography", 1 for "Items", 6 for "Directory" and 5 for "Speakers". Any
	 * other name, meaning any name isCoverfowItem rejects, yields -1. So "Speakers" and
	 * "Directory" share a list activity but differ in type.
	 */
	public static int getItemType(String activity) {

		// -1 marks a name outside the four handled sections.
		int type = -1;

		if (activity.equals("Discography")) {
			type = 0;
		} else if (activity.equals("Items")) {
			type = 1;
		} else if (activity.equals("Directory")) {
			type = 6;
		} else if (activity.equals("Speakers")) {
			type = 5;
		}

		return type;

	}

}
