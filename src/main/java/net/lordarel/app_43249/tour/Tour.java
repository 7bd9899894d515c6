/*
 * Shows a category's tour dates as tabs in a swipeable pager. onCreate sets up the layout, action
 * bar, tab host and optional media player, then getTours shows a spinner and asks DataAccess for
 * the tour feed. The result comes back through onDataReady or onDataError, which post runnables to
 * the handler, so tabs are built and the spinner is hidden there. createTabs adds up to three
 * TourList tabs, each told its kind by an int type in its arguments. The calendar action and
 * onResume both look up the last added tab, which is the my-events list when that tab is enabled.
 */
package net.lordarel.app_43249.tour;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractFragmentTabPagerActivity;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.DataRow;
import net.lordarel.models.MoroMenuItem;
import net.lordarel.useractions.MoroActionListener;
import net.lordarel.views.TabView;

public class Tour extends AbstractFragmentTabPagerActivity {

  public static final String TAG = Tour.class.getName();
  private TourModel dataModel;
  private MediaPlayerLayout mediaPlayer;

  /**
   * Snapshot of the "myEvents" preference; onResume compares it with the current value to detect
   * changes.
   */
  private String myEventIds;
  /**
   * Number of tabs added by the latest createTabs call; totalTabCount - 1 is the index of the last
   * tab.
   */
  protected int totalTabCount;

  protected CalendarHelper calendarHelper;
  protected RelativeLayout progress;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_tabs_pager);

    myEventIds = prefMan.getString("myEvents", "");

    calendarHelper = new CalendarHelper(this);

    configActionBar();
    // handle window background color
    ViewBuilder.windowBackground(findViewById(R.id.window_container));
    super.initBackground();
    super.initTabHost();

    // With at most three tabs, a limit of three keeps every tab's page alive while swiping.
    mViewPager.setOffscreenPageLimit(3);

    progress = (RelativeLayout) findViewById(R.id.progress_component_large);

    if (Debug.MUSIC_ENABLED) {
      mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
    }

    initAdNetwork();
    getTours();
  }

  void getTours() {
    progress.setVisibility(View.VISIBLE);

    serviceUrl = confMan.getToursUrl(categoryId);
    // "Tour" selects the data kind, and this activity receives the callback as onDataReady or
    // onDataError.
    DataAccess.newInstance().getData(serviceUrl, "Tour", this);
  }

  void refreshMyTours() {
    // The tag is the adapter's fragment name for the last tab index.
    TourList tourListFragment = (TourList) fragmentManager.findFragmentByTag(mTabsAdapter.getFragmentName(totalTabCount - 1));
    tourListFragment.getTours();
  }

  CalendarHelper getCalendarHelper() {
    return calendarHelper;
  }

  TourModel getTourDataModel() {
    return dataModel;
  }

  private Runnable showsReady = new Runnable() {

    @Override
    public void run() {
      createTabs();
      handler.postAtTime(hideProgress, 1500);
      // Set only after tabs exist, so onResume does not try to refresh a list before the first
      // load finishes.
      initialized = true;
    }
  };

  void createTabs() {
    // handle tab background color
    ViewBuilder.tabView(mTabHost.getTabWidget());

    // Clearing first keeps a repeated data load from stacking duplicate tabs.
    mTabsAdapter.clearTabs();

    totalTabCount = 0;
    TabView futureTabView = null;
    TabView pastTabView = null;

    // Collects captions for the action bar, e.g. "Title - Upcoming - Past" when both show kinds
    // exist.
    StringBuffer fullTitle = new StringBuffer(title);

    Bundle args = null;
    String caption = null;

    if (dataModel.hasFutureShows()) {
      args = new Bundle();
      // Kinds passed to TourList: 1 for upcoming, 0 for past, 2 for my events.
      args.putInt(IntentExtras.get("type"), 1);
      args.putString(IntentExtras.get("categoryId"), categoryId);
      args.putString(IntentExtras.get("title"), title);

      futureTabView = new TabView(this);
      caption = getString(R.string.upcoming_shows);
      fullTitle.append(" - ").append(caption);

      futureTabView.init(caption);
      TabSpec spec = mTabHost.newTabSpec(caption).setIndicator(futureTabView);
      mTabsAdapter.addTab(spec, TourList.class, args);

      totalTabCount++;
    }

    if (dataModel.hasPastShows()) {
      args = new Bundle();
      args.putInt(IntentExtras.get("type"), 0);
      args.putString(IntentExtras.get("categoryId"), categoryId);
      args.putString(IntentExtras.get("title"), title);

      pastTabView = new TabView(this);
      caption = getString(R.string.past_shows);
      fullTitle.append(" - ").append(caption);

      pastTabView.init(caption);
      TabSpec spec = mTabHost.newTabSpec(caption).setIndicator(pastTabView);
      mTabsAdapter.addTab(spec, TourList.class, args);

      totalTabCount++;
    }

    if (Debug.SOCIAL_ENABLED) {
      args = new Bundle();
      args.putInt(IntentExtras.get("type"), 2);
      args.putString(IntentExtras.get("categoryId"), categoryId);
      args.putString(IntentExtras.get("title"), title);

      TabView myEventsTabView = new TabView(this);
      caption = getString(R.string.my_events);
      myEventsTabView.init(caption);
      TabSpec spec = mTabHost.newTabSpec(caption).setIndicator(myEventsTabView);
      mTabsAdapter.addTab(spec, TourList.class, args);

      totalTabCount++;
    }

    // With a single tab its indicator is hidden and the plain title stays; e.g. only future shows
    // with social off gives count 1 and hides futureTabView. If the lone tab is my events, nothing
    // is hidden.
    if (totalTabCount == 1) {
      if (futureTabView != null) {
        futureTabView.setVisibility(View.GONE);
      }
      if (pastTabView != null) {
        pastTabView.setVisibility(View.GONE);
      }
    } else {
      getSupportActionBar().setTitle(fullTitle.toString());
    }

    requestAd();
  }

  private Runnable hideProgress = new Runnable() {

    @Override
    public void run() {
      if (progress != null) {
        progress.setVisibility(View.GONE);
      }
    }
  };

  @Override
  protected String getBackgroundImageUrl() {
    return ThemeManager.get().getBackgroundUrl(R.string.K_EVENTS_BG);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MoroMenuItem calendarMenuItem = new MoroMenuItem(getString(R.string.add),
        MenuHelper.getResId("ab_calendar_icon"), new OnCalendarClickListener(
        this));
    menuHelper.addMenuOption(menu, calendarMenuItem);

    return super.onCreateOptionsMenu(menu);
  }

  private class OnCalendarClickListener extends MoroActionListener {

    public OnCalendarClickListener(Activity source) {
      super(source);
    }

    @Override
    public void execute() {

      // Same last-tab lookup as refreshMyTours; a null fragment means nothing happens.
      TourList tourListFragment = (TourList) fragmentManager.findFragmentByTag(mTabsAdapter.getFragmentName(totalTabCount - 1));
      if (tourListFragment != null) {
        List<DataRow> items = tourListFragment.getData();
        // An empty list shows a toast instead of adding anything to the calendar.
        if (!items.isEmpty()) {
          calendarHelper.addAll(items);
        } else {
          MoroToast.makeText(R.string.empty_my_events_title, Toast.LENGTH_SHORT);
        }
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    String freshMyEventIds = prefMan.getString("myEvents", "");
    boolean myEventsChanged = !freshMyEventIds.equals(myEventIds);
    // The snapshot is updated only when a refresh actually runs after initialization.
    if (initialized && myEventsChanged) {
      myEventIds = freshMyEventIds;
      refreshMyTours();
    }

    if (mediaPlayer != null) {
      mediaPlayer.reattach();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mediaPlayer != null) {
      mediaPlayer.cleanup();
    }

    // Releases the bitmaps held for this activity's lists.
    bitmapMgr.destroy();
  }

  @Override
  public void onDataError(Exception e) {
    // On error only the spinner is hidden; no tabs are built and initialized stays false.
    handler.post(hideProgress);
  }

  @Override
  public void onDataReady(Object data) {
    // The cast relies on DataAccess delivering a TourModel for the "Tour" request.
    dataModel = (TourModel) data;
    handler.post(showsReady);
  }

  /**
   * Created when the activity object is constructed, keyed by the runtime class's simple name.
   */
  private BitmapManager bitmapMgr = new BitmapManager(getClass().getSimpleName());

  BitmapManager getBitmapManager() {
    return bitmapMgr;
  }

}
