/*
 * Fetches the map data for the current category through DataAccess, then applies it on the
 * handler: background colour, corner coordinates for MapImageView, and the map image loaded by a
 * BitmapManager. Only when the image has loaded does it hide the progress view and pass the latest
 * known location to the map. mapData is written in onDataReady and read in mapReady, which is
 * posted after it.
 */
package net.lordarel.app_43249;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.LocationHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.models.InteractiveMapModel;
import net.lordarel.views.ProgressView;
import net.lordarel.views.TouchImageView;

/**
 * The static map section (MRStaticMapViewController): the map image of InteractiveMapModel, which
 * zooms and pans, over the map's background colour, with the user's position marked on it. The
 * map's top left, top right and bottom left coordinates ("lat,lon") place the image on the earth.
 */
public class InteractiveMap extends AbstractActivityII {
	public static final String TAG = InteractiveMap.class.getName();

	private MapImageView map;
	private ProgressView progress;
	private DataRow mapData;
	private BitmapManager bitmapMgr = new BitmapManager(getClass().getSimpleName());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_map);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		map = new MapImageView(this);
		map.setZoomEnabled(true);
		((FrameLayout) findViewById(R.id.map_container)).addView(map, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		progress = (ProgressView) findViewById(R.id.progress_component_large);

		getMap();
	}

	private void getMap() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getInteractiveMapUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, "InteractiveMap", this);
	}

	@Override
	public void onDataReady(Object data) {
		mapData = ((InteractiveMapModel) data).getFirst();
		handler.post(mapReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	private Runnable mapReady = new Runnable() {
		@Override
		public void run() {
			String color = mapData.getValue(InteractiveMapModel.BACKGROUND_COLOR);
			// a colour as the configuration gives them (ARGB as a number); 0 keeps the window's
			if (Utils.isNumeric(color) && Long.parseLong(color) != 0) {
				findViewById(R.id.map_container).setBackgroundColor((int) Long.parseLong(color));
			}
			// Set before the image load starts; a corner that does not parse becomes null, and
			// then position() draws no marker.
			map.setCorners(coordinate(mapData.getValue(InteractiveMapModel.TOP_LEFT_COORD)),
					coordinate(mapData.getValue(InteractiveMapModel.TOP_RIGHT_COORD)),
					coordinate(mapData.getValue(InteractiveMapModel.BOTTOM_LEFT_COORD)));

			BitmapManager.Parameters params = new BitmapManager.Parameters(mapData.getValue(InteractiveMapModel.MAP_IMG), map);
			params.imageFinished = new Runnable() {
				@Override
				public void run() {
					progress.setVisibility(View.GONE);
					// The location waits for the image because onDraw needs the drawable to place
					// the marker.
					map.setLocation(LocationHelper.getRecentLocation());
				}
			};
			bitmapMgr.loadBitmap(params);
		}
	};

	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
		}
	};

	/**
	 * "lat,lon" as {lat, lon}; null when it is not such a pair.
	 */
	private static double[] coordinate(String value) {
		// "52.1, 4.3" gives {52.1, 4.3}. "52.1" and "52.1,4.3,0" give null because the count is
		// wrong, and "x,4.3" gives null because a part is not a number. Trimming allows spaces
		// around the comma.
		String[] parts = value.split(",");
		if (parts.length != 2)
			return null;
		try {
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// asks for a fresh position; the marker moves when the map is shown again
		LocationHelper.init();
		// Before an image is shown, the load callback sets the location instead.
		if (map != null && map.getDrawable() != null)
			map.setLocation(LocationHelper.getRecentLocation());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bitmapMgr.destroy();
	}

	/**
	 * The map image with a marker where the location falls on it; none when it falls off the map
	 * or either is unknown.
	 */
	static class MapImageView extends TouchImageView {
		private double[] topLeft, topRight, bottomLeft;
		private Location location;
		private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

		MapImageView(Context context) {
			super(context);
			fill.setColor(Color.rgb(59, 125, 216));
			ring.setColor(Color.WHITE);
			ring.setStyle(Paint.Style.STROKE);
			ring.setStrokeWidth(Utils.pix(2));
		}

		void setCorners(double[] topLeft, double[] topRight, double[] bottomLeft) {
			this.topLeft = topLeft;
			this.topRight = topRight;
			this.bottomLeft = bottomLeft;
			invalidate();
		}

		void setLocation(Location location) {
			this.location = location;
			invalidate();
		}

		/**
		 * Where the location is on the image, as fractions of its width and height: the location
		 * as a sum of the top edge (top left to top right) and the left edge (top left to bottom
		 * left).
		 */
		float[] position() {
			if (location == null || topLeft == null || topRight == null || bottomLeft == null)
				return null;
			// u is the top edge and v the left edge, both as (longitude, latitude) vectors, and d
			// is the location measured from the top-left corner. Cramer's rule solves d = across·u
			// + down·v. Example: top left {10,20}, top right {10,30}, bottom left {0,20}, location
			// lat 5 lon 25 give u=(10,0), v=(0,-10), d=(5,-5), det=-100, so across=0.5 and
			// down=0.5, the image centre.
			double ux = topRight[1] - topLeft[1], uy = topRight[0] - topLeft[0];
			double vx = bottomLeft[1] - topLeft[1], vy = bottomLeft[0] - topLeft[0];
			double dx = location.getLongitude() - topLeft[1], dy = location.getLatitude() - topLeft[0];
			double det = ux * vy - uy * vx;
			// A zero determinant means the corners lie on one line, so no position can be solved.
			if (det == 0)
				return null;
			double across = (dx * vy - dy * vx) / det;
			double down = (ux * dy - uy * dx) / det;
			// A value outside 0 to 1 on either axis is off the image, so no marker is drawn.
			if (across < 0 || across > 1 || down < 0 || down > 1)
				return null;
			return new float[] { (float) across, (float) down };
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Drawable image = getDrawable();
			float[] at = position();
			if (image == null || at == null)
				return;
			// Scales the fractions to image pixels, then the image matrix maps them into view
			// coordinates, so the marker follows zoom and pan.
			float[] point = { at[0] * image.getIntrinsicWidth(), at[1] * image.getIntrinsicHeight() };
			getImageMatrix().mapPoints(point);
			// Two circles of the same radius: the filled one, then a white outline over its edge.
			canvas.drawCircle(point[0], point[1], Utils.pix(8), fill);
			canvas.drawCircle(point[0], point[1], Utils.pix(8), ring);
		}
	}
}
