/*
 * Shows the detail screen for one show. It requests the show's detail feed through DataAccess, and
 * the callback stores the model and its first row, then posts itemReady to the handler to set the
 * flyer, build the tabs and feed the share listener. Info is always the first tab and is selected
 * at the end; the others depend on the social switch. Photos taken or picked through dialog 2 are
 * uploaded on a background thread, and the Photos tab is reloaded when the upload succeeds.
 * Results with codes 208 and 209 are relayed to the Info and Going fragments, which are found by
 * tag through the tabs adapter.
 */
package net.lordarel.app_43249.tour;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractDetailActivity;
import net.lordarel.helpers.DateUtil;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.DialogOptionsListAdapter;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.MultipartPostRequest;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.useractions.OnSocialClickListener;
import net.lordarel.views.ProgressView;
import net.lordarel.views.TabView;
import net.lordarel.views.ThreadedImageView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One show (of the tour or the sessions), the extra "guid": its flyer over the tabs Info
 * (TourInfo), Going (TourGoing), Photos (TourPhotos) and Comments. The tabs show the dialogs:
 * 0 offers to add an upcoming show one goes to to the calendar, 1 asks to sign in before going,
 * 2 picks a photo to add to the show's photos. Results the tabs wait for (check-in 208, sign-in
 * 209) are passed on to them.
 */
public class TourDetail extends AbstractDetailActivity {

	public static final String TAG = TourDetail.class.getName();

	private static final int DIALOG_ADD_TO_CALENDAR = 0;
	private static final int DIALOG_LOGIN = 1;
	private static final int DIALOG_ADD_PHOTO = 2;

	/**
	 * Tab positions; Going, Photos and Comments come with the social features.
	 */
	private static final int INFO_TAB = 0;
	private static final int GOING_TAB = 1;
	private static final int PHOTOS_TAB = 2;
	private static final int COMMENT_TAB = 3;

	private TourDetailModel dataModel;
	private DataRow item;
	private CalendarHelper calendarHelper;
	private Uri capturedImageURI;

	/**
	 * The controller and comment type are set before onCreate; onCreate may still swap the
	 * controller for the sessions one.
	 */
	public TourDetail() {
		controller = "TourBusDetailViewController";
		commentType = "show";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A show opened from the Sessions screen reports under the sessions controller; every
		// other initiator keeps the tour controller set in the constructor.
		if ("Sessions".equals(initiator)) {
			controller = "SessionsDetailViewController";
		}
		setContentView(R.layout.tabbed_detail_view);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		super.initTabHost();

		// progress must be assigned before getDetail, which makes it visible right away.
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		calendarHelper = new CalendarHelper(this);

		getDetail();
	}

	@Override
	protected void getDetail() {
		progress.setVisibility(View.VISIBLE);
		// The detail URL is built from itemId; the result comes back through onDataReady or
		// onDataError.
		serviceUrl = confMan.getToursDetailUrl(itemId);
		DataAccess.newInstance().getData(serviceUrl, "TourDetail", this);
	}

	@Override
	public void onDataReady(Object data) {
		// The views are not touched here; the model and its first row are stored, and itemReady,
		// run by the handler, does all the view work.
		dataModel = (TourDetailModel) data;
		item = dataModel.getFirst();
		handler.post(itemReady);
	}

	@Override
	public void onDataError(Exception e) {
		// A failed load only posts the inherited error runnable; no tabs are built.
		handler.post(error);
	}

	private Runnable itemReady = new Runnable() {
		@Override
		public void run() {
			// With no title passed in, the show's city becomes the action bar title.
			if (Utils.isEmpty(title)) {
				configActionBar(item.getValue(R.string.K_CITY));
			}
			imageUrl = item.getValue(R.string.K_FLYER_IMAGE);
			// Without a flyer URL the header image view is left untouched and no image load
			// starts.
			if (!Utils.isEmpty(imageUrl)) {
				ThreadedImageView headerImg = (ThreadedImageView) findViewById(R.id.header_image);
				headerImg.initFillHorizontal(null, null, Utils.getPreviewAvatarHeight(0.28f));
				headerImg.setImageUrl(imageUrl);
				headerImg.setVisibility(View.VISIBLE);
			}
			// The tabs are built before the share listener gets the title, flyer and row, and the
			// spinner is hidden only at the end.
			createTabs();
			shareClickListener.setShareTitle(title);
			shareClickListener.setImageUrl(imageUrl);
			shareClickListener.setCalendartItem(item);
			progress.setVisibility(View.GONE);
		}
	};

	/**
	 * True when the show starts later than now.
	 */
	private boolean isUpcoming() {
		// When getEventTime gives null the show counts as past, so its second tab reads "went" and
		// gets type 0.
		Long start = DateUtil.getEventTime(item.getValue(R.string.K_TIMESTAMP));
		return start != null && !DateUtil.hasExpired(start);
	}

	private void createTabs() {
		ViewBuilder.tabView(mTabHost.getTabWidget());
		// a second load (the fresh copy after the filed one) builds the tabs anew
		mTabsAdapter.clearTabs();

		// Info gets the show's fields as string extras: the time comes from TourModel.getShowtime,
		// e.g. "7:30 PM - 9:00 PM", and the caption is the venue and the address on two lines.
		Bundle info = new Bundle();
		info.putString(IntentExtras.get("body"), item.getValue(R.string.K_BODY));
		info.putString(IntentExtras.get("lat"), item.getValue(R.string.K_GEOLAT));
		info.putString(IntentExtras.get("lon"), item.getValue(R.string.K_GEOLONG));
		info.putString(IntentExtras.get("link"), item.getValue(R.string.K_BUY_URL));
		info.putString(IntentExtras.get("date"), item.getValue(R.string.K_LONGDATE));
		info.putString(IntentExtras.get("time"), TourModel.getShowtime(item));
		info.putString(IntentExtras.get("caption"), Strings.build(item.getValue(R.string.K_VENUE), "\n", item.getValue(R.string.K_ADDRESS)));
		info.putString(IntentExtras.get("liveNationEventId"), item.getValue(R.string.K_LIVE_NATION_EVENT_ID));
		addTab(getString(R.string.info), TourInfo.class, info);

		// With social features off only Info is added, and the Going, Photos and Comments
		// positions have no tab.
		if (Debug.SOCIAL_ENABLED) {
			boolean upcoming = isUpcoming();
			Bundle going = new Bundle();
			going.putString(IntentExtras.get("id"), itemId);
			// 1 for a show to come, 0 for one that was
			going.putInt(IntentExtras.get("type"), upcoming ? 1 : 0);
			going.putString(IntentExtras.get("going"), item.getValue(R.string.K_GOING));
			// The caption reads going or went, capitalized, from the same test that sets the type
			// above.
			addTab(Strings.capitalize(getString(upcoming ? R.string.going : R.string.went)), TourGoing.class, going);

			Bundle photos = new Bundle();
			photos.putString(IntentExtras.get("id"), itemId);
			addTab(getString(R.string.photos), TourPhotos.class, photos);

			// Comments is added last, after Info, Going and Photos, so it sits at position 3,
			// which is COMMENT_TAB.
			createCommentsTab(COMMENT_TAB);
		}

		// Info is selected on every build, including a rebuild.
		mTabHost.setCurrentTab(INFO_TAB);
	}

	/**
	 * The caption serves both as the tab spec's tag and as the indicator's text; the fragment
	 * class and its args go to the adapter, which creates the fragment.
	 */
	private void addTab(String caption, Class<?> clss, Bundle args) {
		TabView tab = new TabView(this);
		tab.init(caption);
		TabHost.TabSpec spec = mTabHost.newTabSpec(caption).setIndicator(tab);
		mTabsAdapter.addTab(spec, clss, args);
	}

	private Fragment getTab(int position) {
		// The fragment is looked up by the name the tabs adapter gives that position. The callers
		// test the result with instanceof, which also covers a null result.
		return fragmentManager.findFragmentByTag(mTabsAdapter.getFragmentName(position));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 0 to 2 are built here; any other id goes to the base class.
		switch (id) {
			case DIALOG_ADD_TO_CALENDAR:
				return new AlertDialog.Builder(this)
						.setMessage(R.string.add_to_calendar)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The calendar entry is made from the show's full row.
								calendarHelper.add(item);
							}
						})
						.setNegativeButton(R.string.no, null)
						.create();

			case DIALOG_LOGIN:
				// signing in with a service comes back as 209, which TourGoing waits for
				DialogOptionsListAdapter loginOptions = new DialogOptionsListAdapter(this);
				List<DialogOptionsListAdapter.OptionItem> services = new ArrayList<DialogOptionsListAdapter.OptionItem>();
				// One option per configured share service, each with the icon that matches its
				// lowercased name.
				for (String service : confMan.getShareServices()) {
					services.add(loginOptions.new OptionItem(service, MenuHelper.getSocialIconResId(service.toLowerCase())));
				}
				// With no services, onCreateDialog returns null and no dialog appears; the toast
				// tells the user instead.
				if (services.isEmpty()) {
					MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_SHORT, 215132);
					return null;
				}
				loginOptions.setItems(services);
				// -1 means no option starts checked; the listener starts the sign-in for the
				// chosen service with request code 209.
				return new AlertDialog.Builder(this)
						.setTitle(R.string.login_btn)
						.setSingleChoiceItems(loginOptions, -1, new OnSocialClickListener(this, loginOptions, 209))
						.setNegativeButton(R.string.cancel, null)
						.create();

			case DIALOG_ADD_PHOTO:
				// the camera comes back as 117, the gallery as 118
				return new AlertDialog.Builder(this)
						.setTitle(R.string.select_image_source)
						.setItems(new String[] { getString(R.string.take_photo), getString(R.string.choose_photo) },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Option 0 is the camera; any other option opens the
										// gallery, whose result carries the picked image's URI in
										// its data.
										if (which == 0) {
											takePhoto();
										} else {
											Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
											intent.setType("image/*");
											startActivityForResult(intent, 118);
										}
									}
								})
						.setNegativeButton(R.string.cancel, null)
						.create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * The camera writes its picture to a new row of the media store.
	 */
	private void takePhoto() {
		// On a device without a camera, only a toast is shown and no media store row is made.
		if (!Utils.isCameraAvailable()) {
			MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
			return;
		}
		// An empty media store row is created before the camera starts, and the camera writes into
		// it. The URI is kept in a field because the 117 result is read from here, not from the
		// result intent.
		capturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
		try {
			startActivityForResult(intent, 117);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Public, as the tabs hand back the results they do not handle.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class sees every result first. Then 208 and 209 are relayed to the Info and
		// Going fragments, and 117 and 118 lead to an upload.
		super.onActivityResult(requestCode, resultCode, data);
		Fragment tab;
		switch (requestCode) {
			case 208:
				tab = getTab(INFO_TAB);
				// The instanceof test skips both a missing fragment and a different class at that
				// position.
				if (tab instanceof TourInfo) {
					tab.onActivityResult(requestCode, resultCode, data);
				}
				break;
			case 209:
				tab = getTab(GOING_TAB);
				if (tab instanceof TourGoing) {
					tab.onActivityResult(requestCode, resultCode, data);
				}
				break;
			case 117:
				// A cancelled capture, or a URI lost since takePhoto, posts nothing.
				if (resultCode == RESULT_OK && capturedImageURI != null) {
					// The content URI is turned into a file path for the multipart upload; an
					// empty path is caught in postPhoto.
					postPhoto(Strings.getRealPathFromURI(capturedImageURI, this));
				}
				break;
			case 118:
				// A gallery result needs both an intent and a URI in its data before anything is
				// posted.
				if (resultCode == RESULT_OK && data != null && data.getData() != null) {
					postPhoto(Strings.getRealPathFromURI(data.getData(), this));
				}
				break;
		}
	}

	/**
	 * Posts the picture as a photo of the show (a comment on it with the image), then reloads the
	 * photos tab.
	 */
	private void postPhoto(final String path) {
		// An empty path gives the could-not-post toast, and no thread is started.
		if (Utils.isEmpty(path)) {
			MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
			return;
		}
		// The spinner shows while the upload runs on its own thread and is hidden again through
		// the handler.
		progress.setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The photo goes as a comment with an empty body, and the file is sent as the
				// "image" part of the multipart request.
				params.add(new BasicNameValuePair("body", ""));
				MultipartPostRequest request = new MultipartPostRequest(confMan.getCommentsPostUrl(commentType, itemId, "0"), params, path, "image");
				// Only an HTTP 201 counts as posted; every other return code leads to the
				// could-not-post toast.
				final boolean posted = request.upload() == MultipartPostRequest.ReturnCode.http201;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progress.setVisibility(View.GONE);
						if (posted) {
							MoroToast.makeText(R.string.photo_added, Toast.LENGTH_SHORT);
							// The Photos tab is reloaded with getItems(true) so the new photo
							// appears; nothing is reloaded if that fragment does not exist.
							Fragment tab = getTab(PHOTOS_TAB);
							if (tab instanceof TourPhotos) {
								((TourPhotos) tab).getItems(true);
							}
						} else {
							MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
						}
					}
				});
			}
		}, Strings.build(TAG, "->postPhoto")).start();
	}

	@Override
	protected String getBackgroundImageUrl() {
		// The background comes from the theme's events image.
		return ThemeManager.get().getBackgroundUrl(R.string.K_EVENTS_BG);
	}
}
