/*
 * Pages through rows endlessly, one fragment per page. getCount multiplies the rows by LOOPS, and
 * getItem turns a page into its row with getTrueIndex before asking makeFragment for the page.
 * setItems copies the rows and refreshes the pager.
 */
package net.lordarel.framework;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.models.DataRow;

/**
 * Base of the endless pagers: one fragment per page, the items repeating LOOPS times. Page
 * getCount() / 2 + i shows item i, and getTrueIndex maps any page back to its item. The activity
 * argument is not used.
 */
public abstract class AbstractInfiniteFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Even, so that the middle of the count falls on a first item. Kept small enough that page
	 * offsets in pixels stay within an int.
	 */
	private static final int LOOPS = 1000;

	protected List<DataRow> items = new ArrayList<DataRow>();

	public AbstractInfiniteFragmentPagerAdapter(FragmentManager fm, Activity activity) {
		super(fm);
	}

	/**
	 * Builds the page for one item.
	 */
	protected abstract Fragment makeFragment(DataRow item);

	public void setItems(List<DataRow> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public int getTrueIndex(int position) {
		// Example: with 4 rows, getCount is 4000 and the middle page 2000 maps to row 0; page 2001
		// maps to 2001 % 4 = 1, the second row.
		return position % items.size();
	}

	@Override
	public int getCount() {
		return items.size() * LOOPS;
	}

	@Override
	public Fragment getItem(int position) {
		return makeFragment(items.get(getTrueIndex(position)));
	}
}
