/*
 * A list screen with two background round trips, each started on its own thread and finished
 * through Runnables posted to handler. onCreate reads the service from the extras and calls
 * getVenues, which builds the venues URL from the latest location when there is one and fills
 * items. venuesReady or error then updates the progress view and the adapter. When the network is
 * up, a tap posts a check-in with credentials chosen by service. checkedIn closes the screen,
 * while checkinError leaves it open.
 */
package net.lordarel.app_43249.locations;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractListActivityII;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.LocationHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.viewHolders.SimpleAvatarRowViewHolder;
import net.lordarel.views.ProgressView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The venues near the user where one can check in with the service of the extra "type"
 * ("facebook" or "foursquare"); a tapped venue is checked in at, and the screen closes.
 */
public class Venues extends AbstractListActivityII {
	public static final String TAG = Venues.class.getName();

	private String service;
	private ProgressView progress;
	/**
	 * Starts empty and is replaced by the model's list on the worker thread. Taps index into it,
	 * so it must match what the adapter shows.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	private VenuesListAdapter listAdapter;
	/**
	 * The venue's name, set before the request starts and read by the success toast.
	 */
	private String checkedInVenue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extras the service is null, and null is still passed to the venues URL and the
		// check-in parameters.
		service = extras == null ? null : extras.getString(IntentExtras.get("type"));
		// A screen opened without a title shows the check-in label.
		if (Utils.isEmpty(title))
			title = getString(R.string.check_in);

		listAdapter = new VenuesListAdapter(this);
		progress = initList(listAdapter);

		getVenues();
	}

	private void getVenues() {
		progress.setVisibility(View.VISIBLE);
		Location location = LocationHelper.getRecentLocation();
		// Without a recent location, the URL is requested with null coordinates.
		serviceUrl = location == null ? confMan.getVenuesUrl(service, null, null)
				: confMan.getVenuesUrl(service, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The download and the parse both run on the worker. Any exception from either
					// one goes to the error path.
					VenuesModel model = new VenuesModel(HttpClient.get().getBinary(serviceUrl));
					items = model.getData();
					handler.post(venuesReady);
				} catch (Exception e) {
					Log.e(TAG, "", e);
					handler.post(error);
				}
			}
		}, Strings.build(TAG, "->getVenues")).start();
	}

	private Runnable venuesReady = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			listAdapter.setItems(items);
			// An empty result still clears the list and then tells the user there were no results.
			if (items.isEmpty())
				MoroToast.makeText(R.string.no_results, Toast.LENGTH_SHORT);
		}
	};

	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}
		checkin(items.get(position));
	}

	/**
	 * Posts the check-in with the service's sign-in, as shares are posted.
	 */
	private void checkin(final DataRow venue) {
		progress.setVisibility(View.VISIBLE);
		checkedInVenue = venue.getValue(VenuesModel.NAME);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("venue_id", venue.getValue(VenuesModel.ID)));
		params.add(new BasicNameValuePair("service", service));
		// equalsIgnoreCase returns false for a null argument, so a null service matches neither
		// branch. In that case, as for any other service, only venue_id and service are sent.
		if ("facebook".equalsIgnoreCase(service)) {
			params.add(new BasicNameValuePair("fbuid", prefMan.getString("fbuid")));
			params.add(new BasicNameValuePair("fbsession", prefMan.getString("fbsession")));
		} else if ("foursquare".equalsIgnoreCase(service)) {
			params.add(new BasicNameValuePair("token", prefMan.getString("token")));
		}
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String result = HttpClient.get().postRequest(confMan.getCheckinUrl(), params);
				// Utils.isTrue decides success from the response text. Any other answer goes to
				// checkinError.
				handler.post(Utils.isTrue(result) ? checkedIn : checkinError);
			}
		}, Strings.build(TAG, "->checkin")).start();
	}

	private Runnable checkedIn = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			// checked_in is a format string, filled with the venue name that checkin saved.
			MoroToast.makeText(getString(R.string.checked_in, checkedInVenue), Toast.LENGTH_SHORT);
			finish();
		}
	};

	private Runnable checkinError = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
		}
	};

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_EVENTS_BG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter together with the screen.
		listAdapter.destroy();
	}

	/**
	 * A venue's image beside its name.
	 */
	private static class VenuesListAdapter extends AbstractListAdapter {

		VenuesListAdapter(Venues activity) {
			super(activity);
			// The adapter gets its own BitmapManager, named after the class.
			bitmapMgr = new BitmapManager(getClass().getSimpleName());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row's tag is read as a SimpleAvatarRowViewHolder, so the row must come from
			// simpleAvatarRow.
			View rowView = simpleAvatarRow(convertView, parent);
			final SimpleAvatarRowViewHolder holder = (SimpleAvatarRowViewHolder) rowView.getTag();
			DataRow row = items.get(position);
			ViewBuilder.titleText(holder.title, row.getValue(VenuesModel.NAME));
			BitmapManager.Parameters params = new BitmapManager.Parameters(row.getValue(VenuesModel.IMAGE), holder.avatar.getImageView());
			// success is not checked, so the avatar's progress indicator is hidden once loading
			// ends, whether or not it succeeded.
			params.imageFinished = new Runnable() {
				@Override
				public void run() {
					holder.avatar.setProgressVisibility(View.INVISIBLE);
				}
			};
			bitmapMgr.loadBitmap(params);
			return ViewBuilder.listViewRow(rowView, position, listHasBackground);
		}
	}
}
