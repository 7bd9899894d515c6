/*
 * Runs on its own thread to turn a model type name and a URL into a data-row model, write that
 * model to a file named after the key through FileSystemAccessor, and report the outcome to an
 * OnNetworkDataListener. The constructor only stores the request; the work happens in run() once
 * the thread is started. Inside run(), the type string picks the model class, the model is built
 * from the URL, and it is filed before the callback runs. The callback gets one of three answers:
 * onCacheReady when the model has data or forces readiness, onCacheError for a missing or empty
 * model, or onCacheError from onException when anything throws.
 */
package net.lordarel.dataaccess;

import android.util.Log;

import net.lordarel.app_43249.attendees.AttendeesModel;
import net.lordarel.app_43249.badges.BadgesModel;
import net.lordarel.app_43249.badges.BadgesPreviewModel;
import net.lordarel.app_43249.categories.CategoriesModel;
import net.lordarel.app_43249.fanwall.CommentsModel;
import net.lordarel.app_43249.features.FeaturesModel;
import net.lordarel.app_43249.geofencing.GeoFencingModel;
import net.lordarel.app_43249.goldenticket.GoldenTicketModel;
import net.lordarel.app_43249.home.HomeModel;
import net.lordarel.app_43249.items.ExtrasModel;
import net.lordarel.app_43249.items.ItemsModel;
import net.lordarel.app_43249.locations.LocationsModel;
import net.lordarel.app_43249.menus.MenusItemModel;
import net.lordarel.app_43249.menus.MenusModel;
import net.lordarel.app_43249.menus.MenusSectionModel;
import net.lordarel.app_43249.music.DiscographyModel;
import net.lordarel.app_43249.music.MusicModel;
import net.lordarel.app_43249.news.NewsModel;
import net.lordarel.app_43249.photos.PhotocardsModel;
import net.lordarel.app_43249.photos.PhotosModel;
import net.lordarel.app_43249.polls.PollsModel;
import net.lordarel.app_43249.recentactivity.RecentActivityModel;
import net.lordarel.app_43249.sports.AthleteModel;
import net.lordarel.app_43249.topusers.TopUsersModel;
import net.lordarel.app_43249.tour.TourDetailModel;
import net.lordarel.app_43249.tour.TourGoingUsersModel;
import net.lordarel.app_43249.tour.TourModel;
import net.lordarel.app_43249.tour.TourPhotosModel;
import net.lordarel.app_43249.user.FriendsModel;
import net.lordarel.app_43249.user.MessagesModel;
import net.lordarel.app_43249.user.UserProfileModel;
import net.lordarel.app_43249.videos.LivestreamModel;
import net.lordarel.app_43249.videos.PlaylistModel;
import net.lordarel.app_43249.videos.UstreamModel;
import net.lordarel.app_43249.videos.VideosModel;
import net.lordarel.events.OnNetworkDataListener;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.models.FavoritesModel;
import net.lordarel.models.InAppPurchaseListModel;
import net.lordarel.models.InteractiveMapModel;
import net.lordarel.models.LinksModel;
import net.lordarel.models.SearchModel;
import net.lordarel.models.StoreModel;
import net.lordarel.models.UpdatesModel;

/**
 * Thread that calls the webservice and gets data from the server in the background.
 * 
 */
public class DataThreadNetwork extends Thread {
	/**
	 * Also serves as the first part of the thread name built in the constructor.
	 */
	public static final String TAG = DataThreadNetwork.class.getName();
	/**
	 * The type is matched by exact, case-sensitive equals against the names in run(). An unknown
	 * name leaves dataModel null. A null type makes the first equals throw NullPointerException,
	 * which the general catch turns into onCacheError.
	 */
	private String url, type;
	/**
	 * May be null, in which case the model is still written to disk but nobody is notified, not
	 * even of errors.
	 */
	private OnNetworkDataListener callback;
	/**
	 * Becomes the cache file name through String.valueOf, so a null key would file the model under
	 * the literal name "null".
	 */
	private Integer key;
	/**
	 * Carried unchanged through to every callback so the caller can match a reply to its request.
	 */
	private Object arg;
	/**
	 * Assigned only in run(), so it is null until then and stays null when no branch matches the
	 * type.
	 */
	private AbstractDataRowModel dataModel;

	/**
	 * Constructor
	 * 
	 * @param url
	 *            URL to call
	 * @param classType
	 *            Class type for the response model
	 * @param callback
	 *            {@link OnNetworkDataListener} implementation to notify when done
	 * @param key
	 *            Key used to file the response (using {@link FileSystemAccessor})
	 * @param arg
	 *            Argument handed back to the callback
	 */
	public DataThreadNetwork(final String url, final String classType, final OnNetworkDataListener callback,
			final Integer key, final Object arg) {
		// Names the thread from TAG, an arrow and the type, so concurrent fetches can be told
		// apart in logs and thread dumps.
		super(Strings.build(new String[]{TAG, "->", classType}));
		this.url = url;
		this.type = classType;
		this.callback = callback;
		this.key = key;
		this.arg = arg;
	}

	/**
	 * Builds the model for {@link #type}, stores it with the {@link FileSystemAccessor} and notifies the
	 * {@link #callback}.
	 */
	@Override
	public void run() {
		// One try wraps model construction, filing and the callback, so a failure in any of them
		// ends in onException rather than killing the thread silently.
		try {
            // The first matching branch wins, and several names share a model class; for example
            // "FanWall", "Comments" and "CommentsReplies" all yield a CommentsModel. A new type
            // name needs its own branch here, or it ends in the "DataModel is Null" error below.
            if (this.type.equals("Roster")) this.dataModel = new AthleteModel(this.url);
            else if (this.type.equals("Attendees")) this.dataModel = new AttendeesModel(this.url);
            else if (this.type.equals("Badges")) this.dataModel = new BadgesModel(this.url);
            else if (this.type.equals("BadgesDetail")) this.dataModel = new BadgesPreviewModel(this.url);
            else if (this.type.equals("Categories")) this.dataModel = new CategoriesModel(this.url);
            else if (this.type.equals("FanWall") || this.type.equals("Comments") || this.type.equals("CommentsReplies")) this.dataModel = new CommentsModel(this.url);
            else if (this.type.equals("Discography") || this.type.equals("DiscographyDetail")) this.dataModel = new DiscographyModel(this.url);
            else if (this.type.equals("Extras")) this.dataModel = new ExtrasModel(this.url);
            else if (this.type.equals("Favorites")) this.dataModel = new FavoritesModel(this.url);
            else if (this.type.equals("Features") || this.type.equals("FeaturesCategories")) this.dataModel = new FeaturesModel(this.url);
            else if (this.type.equals("Friends")) this.dataModel = new FriendsModel(this.url);
            else if (this.type.equals("GeoFencing")) this.dataModel = new GeoFencingModel(this.url);
            else if (this.type.equals("GoldenTicketDialog")) this.dataModel = new GoldenTicketModel(this.url);
            else if (this.type.equals("Home")) this.dataModel = new HomeModel(this.url);
            else if (this.type.equals("Items") || this.type.equals("ItemsDetail") || this.type.equals("Speakers") || this.type.equals("Directory")) this.dataModel = new ItemsModel(this.url);
            else if (this.type.equals("InAppPurchaseList")) this.dataModel = new InAppPurchaseListModel(this.url);
            else if (this.type.equals("Links")) this.dataModel = new LinksModel(this.url);
            else if (this.type.equals("Livestream")) this.dataModel = new LivestreamModel(this.url);
            else if (this.type.equals("Locations") || this.type.equals("LocationsDetail")) this.dataModel = new LocationsModel(this.url);
            else if (this.type.equals("Menus")) this.dataModel = new MenusModel(this.url);
            else if (this.type.equals("MenusItemDetail")) this.dataModel = new MenusItemModel(this.url);
            else if (this.type.equals("MenusSection")) this.dataModel = new MenusSectionModel(this.url);
            else if (this.type.equals("Messages") || this.type.equals("MessagesReplies")) this.dataModel = new MessagesModel(this.url);
            else if (this.type.equals("Music") || this.type.equals("MusicDetail")) this.dataModel = new MusicModel(this.url);
            else if (this.type.equals("News") || this.type.equals("NewsDetail") || this.type.equals("Twitter") || this.type.equals("TwitterDetail")) this.dataModel = new NewsModel(this.url);
            else if (this.type.equals("PhotocardsGallery")) this.dataModel = new PhotocardsModel(this.url);
            else if (this.type.equals("Photos")) this.dataModel = new PhotosModel(this.url);
            else if (this.type.equals("Playlist")) this.dataModel = new PlaylistModel(this.url);
            else if (this.type.equals("Polls") || this.type.equals("PollsDetail")) this.dataModel = new PollsModel(this.url);
            else if (this.type.equals("RecentActivity")) this.dataModel = new RecentActivityModel(this.url);
            else if (this.type.equals("SearchResults")) this.dataModel = new SearchModel(this.url);
            else if (this.type.equals("Store")) this.dataModel = new StoreModel(this.url);
            else if (this.type.equals("TopUsers")) this.dataModel = new TopUsersModel(this.url);
            else if (this.type.equals("Tour") || this.type.equals("Sessions")) this.dataModel = new TourModel(this.url);
            else if (this.type.equals("TourGoingUsers")) this.dataModel = new TourGoingUsersModel(this.url);
            else if (this.type.equals("TourPhotos")) this.dataModel = new TourPhotosModel(this.url);
            else if (this.type.equals("TourDetail") || this.type.equals("TourDetail")) this.dataModel = new TourDetailModel(this.url);
            else if (this.type.equals("Updates")) this.dataModel = new UpdatesModel(this.url);
			else if (this.type.equals("InteractiveMap")) this.dataModel = new InteractiveMapModel(this.url);
            else if (this.type.equals("UserProfile") || this.type.equals("UserAccount")) this.dataModel = new UserProfileModel(this.url);
            else if (this.type.equals("Ustream")) this.dataModel = new UstreamModel(this.url);
            else if (this.type.equals("Videos") || this.type.equals("VideosDetail")) this.dataModel = new VideosModel(this.url);


			// Computed even when there is no model, because the null-model error path below
			// reports it.
			final String filename = String.valueOf(this.key);
			final FileSystemAccessor files = FileSystemAccessor.get();
			// Only a built model is written, so an unmatched type never creates a cache file.
			if (this.dataModel != null) {
				// The write is retried once. If the retry also fails, the failure is only logged,
				// and the in-memory model is still delivered to the callback below.
				boolean success = files.putObjectToFile(filename, this.dataModel);
				if (!success) {
					Log.e(TAG, Strings.build(new String[]{"FAILURE PUT TO DISK. retrying for type -> ",
							this.dataModel.toString()}));
					success = files.putObjectToFile(filename, this.dataModel);
					if (!success) {
						Log.e(TAG, Strings.build(new String[]{"aborting for type -> ", this.dataModel.toString()}));
					}
				}
			}
			// Runs after the write attempts, so a listener that reacts to onCacheReady by reading
			// the file finds it already written whenever the write succeeded.
			if (this.callback != null) {
				// This branch and the "Zero Records" branch pass the filename in both the url and
				// the type slots of onCacheError, unlike onException.
				if (this.dataModel == null) {
					Log.e(TAG, Strings.build(new String[]{"DataModel is Null", ", make sure the right model type (",
							this.type, ") was set."}));
					this.callback.onCacheError(new Exception("DataModel is Null"), this.key, filename, filename,
							this.arg);
				} else if (Utils.isEmpty(this.dataModel.getData()) && !this.dataModel.isDataReadyForced()) {
					this.callback.onCacheError(new Exception("Zero Records"), this.key, filename, filename, this.arg);
				} else {
					// Success hands back the model together with the original url and type, not
					// the filename.
					this.callback.onCacheReady(this.dataModel, this.key, this.url, this.type, this.arg);
				}
			}
		} catch (final ClassCastException cce) {
			// Caught ahead of the general Exception so the log names the offending type. Java
			// requires this narrower catch to come first.
			this.onException(Strings.build(new String[]{"CLASS CAST EXCEPTION for type->", this.type}), cce);
		} catch (final Exception e) {
			// Any other exception reaches the listener through onException with the same
			// arguments.
			this.onException("General Exception caught in DataThreadNetwork", e);
		}
	}

	/**
	 * Logs with the stack trace and, if a callback is set, reports the exception with the
	 * request's url and type in the slots where the in-run errors pass the filename.
	 */
	private void onException(final String msg, final Exception e) {
		Log.e(TAG, msg, e);
		if (this.callback != null) {
			this.callback.onCacheError(e, this.key, this.url, this.type, this.arg);
		}
	}

}
