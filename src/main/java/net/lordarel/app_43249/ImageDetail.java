/*
 * Shows one image full screen, with zoom, taking its URL from the "thumbnail" intent extra.
 * onCreate starts a background fetch through ImageAccess, and the result is put into the
 * TouchImageView on the UI thread. The bitmap is kept in a field so that onDestroy can recycle it.
 */
package net.lordarel.app_43249;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.views.TouchImageView;

public class ImageDetail extends AbstractActivityII {
	public static final String TAG = ImageDetail.class.getName();

	private RelativeLayout progress;
	private Bitmap imageBitmap;
	private String playCount;
	private TouchImageView imageView;
	private TextView caption;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gallery_image_view_container);
		hideActionBar();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		imageView = (TouchImageView) findViewById(R.id.imageView);
		imageView.setZoomEnabled(true);
		
		new GetImageTask().execute(extras.getString(IntentExtras.get("thumbnail"))); // autostart it
	}


	@Override
	public void onDestroy() {
		if (imageBitmap != null) {
			imageBitmap.recycle();
		}
		super.onDestroy();
	}
	
	private class GetImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			return ImageAccess.get().getImage(params[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves the view empty. The progress overlay is hidden either way, so
			// it never stays up after a failed fetch.
			if (result != null) {
				imageBitmap = result;
				imageView.setImageBitmap(imageBitmap);
			}
			progress.setVisibility(View.GONE);
		}
	}
}
