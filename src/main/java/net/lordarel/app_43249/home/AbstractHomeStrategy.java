/*
 * Holds the home activity and the feed's photo rows for subclasses, opens a tapped photo's url
 * through LaunchActionHelper, and swaps the layout's gallery for a subclass's own view. pause and
 * resume do nothing here; subclasses override them where needed.
 */
package net.lordarel.app_43249.home;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

/**
 * Base of the home strategies: the home photos, and a tap on one opens its url (a section, a web
 * page or another app) as a link from Home.
 */
abstract class AbstractHomeStrategy implements IHomeStrategy, AdapterView.OnItemClickListener {

	FragmentActivity home;
	List<DataRow> data;
	/**
	 * The photos fill their frame, cropped at the sides as needed.
	 */
	ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

	AbstractHomeStrategy(FragmentActivity home, List<DataRow> data) {
		this.home = home;
		this.data = data;
	}

	/**
	 * position is the index in data. A photo without a url does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Relies on the adapter's positions matching data, so no header row may come before the
		// photos.
		DataRow photo = data.get(position);
		String url = photo.getValue(R.string.K_URL);
		if (!Utils.isEmpty(url)) {
			// The photo's title is passed along with the url.
			new LaunchActionHelper(home, url, "Home", photo.getValue(R.string.K_TITLE)).run();
		}
	}

	/**
	 * Puts view, tagged tag, in place of the gallery of the core home layout, which it hides.
	 * HomeGalleryTask starts a strategy for each copy of the feed (filed, then fresh), so a view
	 * put there before with the same tag goes.
	 */
	void replaceGallery(View view, String tag) {
		View gallery = home.findViewById(R.id.gallery);
		ViewGroup parent = (ViewGroup) gallery.getParent();
		gallery.setVisibility(View.GONE);
		// Without this removal, each run would add another view beside the hidden gallery.
		View shown = parent.findViewWithTag(tag);
		if (shown != null)
			parent.removeView(shown);
		view.setTag(tag);
		// Inserted right after the gallery with the gallery's layout params, so it takes the
		// gallery's place.
		parent.addView(view, parent.indexOfChild(gallery) + 1, gallery.getLayoutParams());
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
}
