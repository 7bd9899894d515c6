/*
 * Checks the most recent location against geofences fetched fresh from the configured URL. Each
 * fence's message is toasted the first time its key is seen while inside. Every path sends message
 * 3 to target: an early skip, a finished loop, or a failed fetch. ContentManager records shown
 * fences under "geofence_" plus the fence id.
 */
package net.lordarel.app_43249.home;

import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.geofencing.GeoFencingModel;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.LocationHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

/**
 * Geofenced messages: when the user allows them ("geofencing_enabled", on by default) and the
 * device knows where it is, the app's geofences are fetched, and the message of each fence the
 * user is inside (within its radius, in metres, of its point) is shown, once per fence.
 * Completion is reported to target as message 3.
 */
class GeoFencingTask extends HomeTaskAbstract {

	static final String TAG = GeoFencingTask.class.getName();

	GeoFencingTask(AbstractActivityII activity, Handler target) {
		super(activity, target);
	}

	@Override
	public void execute() {
		// Captured once and made final, so the callback compares every fence against the same fix.
		final Location location = LocationHelper.getRecentLocation();
		// When any condition is missing, the fetch is skipped but completion is still reported.
		if (isMoroConnect || !prefMan.getBoolean("geofencing_enabled", true) || location == null || !Utils.isNetworkUp()) {
			finishTask(3);
			return;
		}
		DataAccess.newInstance().getFreshData(confMan.getGeoFencingUrl(), "GeoFencing", new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object data) {
				ContentManager viewed = ContentManager.newInstance();
				for (DataRow fence : ((GeoFencingModel) data).getData()) {
					String key = Strings.build("geofence_", fence.getValue(R.string.K_ID));
					// A fence is marked only when the user is inside it. A fence outside its
					// radius stays unmarked and can still fire on a later run.
					if (isInside(location, fence) && !viewed.hasBeenViewed(key)) {
						viewed.markViewed(key);
						MoroToast.makeText(fence.getValue(R.string.K_MESSAGE), Toast.LENGTH_LONG);
					}
				}
				finishTask(3);
			}

			@Override
			public void onDataError(Exception e) {
				Log.w(TAG, "No geofences", e);
				finishTask(3);
			}
		});
	}

	/**
	 * The platform's distanceBetween writes the distance in metres into distance[0]. At 150 m with
	 * a radius of "200" the user is inside, and a distance equal to the radius also counts as
	 * inside.
	 */
	private boolean isInside(Location location, DataRow fence) {
		try {
			float[] distance = new float[1];
			Location.distanceBetween(location.getLatitude(), location.getLongitude(),
					Double.parseDouble(fence.getValue(R.string.K_GEOLAT)),
					Double.parseDouble(fence.getValue(R.string.K_GEOLONG)), distance);
			return distance[0] <= Float.parseFloat(fence.getValue(R.string.K_RADIUS));
		} catch (NumberFormatException e) {
			Log.w(TAG, Strings.build("Geofence without a place: ", fence.getValue(R.string.K_ID)));
			return false;
		}
	}

	private void finishTask(int message) {
		// Message.obtain takes a recycled message addressed to target with what set to the given
		// code, and sendToTarget queues it on that handler.
		Message msg = Message.obtain(target, message);
		msg.sendToTarget();
	}
}
