/*
 * Builds the tabbed pager. initTabHost wires a TabHost and a ViewPager to one TabsAdapter, and
 * subclasses then add tabs through mTabsAdapter. Each addTab records the fragment class and
 * arguments and adds a tab whose own content is empty; the pager asks getItem for the fragment
 * when it needs that page. Tab changes move the pager and page changes move the tab, and the
 * indices match because tabs and the tab host grow together. clearTabs removes every fragment by
 * its pager tag before emptying both sides.
 */
package net.lordarel.framework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.actionbarsherlock.R;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.helpers.Strings;

/**
 *         Base of the screens whose tabs page through fragments: a TabHost over a ViewPager,
 *         kept in step by {@link TabsAdapter}. The layout holds android:id/tabhost with its tabs
 *         and tabcontent, and the pager with id pager.
 */
public abstract class AbstractFragmentTabPagerActivity extends AbstractActivityII {
	protected TabHost mTabHost;
	protected ViewPager mViewPager;
	protected TabsAdapter mTabsAdapter;
	protected FragmentManager fragmentManager;

	/**
	 * Call after setContentView.
	 */
	protected void initTabHost() {
		fragmentManager = getSupportFragmentManager();
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup must run before any tab is added, since a TabHost found by id needs it to find its
		// tab widget and content frame.
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
	}

	/**
	 * Each tab shows a fragment made from its class and arguments. A tab selects its page and a
	 * swiped page selects its tab.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		private final Context context;
		private final TabHost tabHost;
		private final ViewPager viewPager;
		private final List<TabInfo> tabs = new ArrayList<TabInfo>();

		private static final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(Class<?> clss, Bundle args) {
				this.clss = clss;
				this.args = args;
			}
		}

		/**
		 * The tabs' own content stays empty: the pager shows the pages.
		 */
		private static class EmptyTabFactory implements TabHost.TabContentFactory {
			private final Context context;

			EmptyTabFactory(Context context) {
				this.context = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(context);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		/**
		 * Registers itself with both views here, so tabs and pages are kept in step without
		 * further calls.
		 */
		public TabsAdapter(AbstractActivityII activity, TabHost tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			context = activity;
			this.tabHost = tabHost;
			viewPager = pager;
			tabHost.setOnTabChangedListener(this);
			viewPager.setAdapter(this);
			viewPager.setOnPageChangeListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			// TabHost needs content for every tab spec; the factory gives it an empty view.
			tabSpec.setContent(new EmptyTabFactory(context));
			tabs.add(new TabInfo(clss, args));
			// every tab's fragment is made and kept, for the screens that reach them all by tag
			viewPager.setOffscreenPageLimit(tabs.size());
			tabHost.addTab(tabSpec);
			notifyDataSetChanged();
		}

		public void clearTabs() {
			FragmentManager fm = ((AbstractActivityII) context).getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 0; i < tabs.size(); i++) {
				// Tags follow getFragmentName, so only this pager's fragments are found, and
				// positions with no fragment yet are skipped.
				Fragment f = fm.findFragmentByTag(getFragmentName(i));
				if (f != null) {
					ft.remove(f);
				}
			}
			ft.commitAllowingStateLoss();
			// Runs the removal at once, so that notifyDataSetChanged below sees the fragments
			// detached and getItemPosition reports them gone.
			fm.executePendingTransactions();
			tabHost.clearAllTabs();
			tabs.clear();
			notifyDataSetChanged();
		}

		/**
		 * The tag under which the fragment of the page at position is in the FragmentManager.
		 */
		public String getFragmentName(int position) {
			// Example: a pager whose id is 5 gives android:switcher:5:2 for position 2.
			return Strings.build("android:switcher:", String.valueOf(viewPager.getId()), ":", String.valueOf(position));
		}

		/**
		 * A page whose fragment clearTabs removed is made again.
		 */
		@Override
		public int getItemPosition(Object object) {
			return ((Fragment) object).isAdded() ? POSITION_UNCHANGED : POSITION_NONE;
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = tabs.get(position);
			return Fragment.instantiate(context, info.clss.getName(), info.args);
		}

		@Override
		public void onTabChanged(String tabId) {
			// Tab index and page index are the same because addTab appends to both in the same
			// order.
			viewPager.setCurrentItem(tabHost.getCurrentTab());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Selects the page's tab without taking the focus off the pager.
		 */
		@Override
		public void onPageSelected(int position) {
			TabWidget widget = tabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			// Blocking descendant focus keeps setCurrentTab from moving focus onto the tab, and
			// the widget's old setting is put back right after.
			widget.setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
			tabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
