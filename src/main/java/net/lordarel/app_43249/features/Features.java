/*
 * Builds the list with an adapter that also receives the section title, starts loading the
 * category's features feed into that adapter, and forwards taps to it. The background comes from
 * the theme's "more" background.
 */
package net.lordarel.app_43249.features;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.framework.AbstractListActivityII;

/**
 * The features section: the features of the feed as banners under the section's title; a tap on
 * one opens its url.
 */
public class Features extends AbstractListActivityII {
	public static final String TAG = Features.class.getName();

	private FeaturesListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// title and categoryId are set by the base onCreate, which has run by this point.
		listAdapter = new FeaturesListAdapter(this, title);
		initList(listAdapter);

		getListData(confMan.getFeaturesUrl(categoryId), "Features", listAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter decides what a tap does.
		listAdapter.onItemClick(parent, view, position, id);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Here the base is torn down first and the adapter's resources are released after.
		listAdapter.destroy();
	}
}
