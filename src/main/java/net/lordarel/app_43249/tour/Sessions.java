/*
 * Hosts two SessionList tabs that share categoryId and title: a category listing, then a my-events
 * list built with type 2. Because the my-events tab is added last, the calendar menu action and
 * refreshMyTours find it by the fragment tag of position totalTabCount - 1. getTours builds the
 * tabs instead of loading data, since each fragment loads its own list.
 */
package net.lordarel.app_43249.tour;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.models.MoroMenuItem;
import net.lordarel.useractions.MoroActionListener;
import net.lordarel.views.TabView;

public class Sessions extends Tour
{
    public static final String SESSION_TAG = Sessions.class.getName();

    protected void getTours()
    {
        // The activity's own progress view is hidden because each tab shows its own progress.
        progress.setVisibility(View.GONE);
        createTabs();
    }

    protected void createTabs()
    {
        ViewBuilder.tabView(mTabHost.getTabWidget());
        // Tabs and the count are reset so that calling this again does not duplicate tabs.
        mTabsAdapter.clearTabs();
        totalTabCount = 0;
        Bundle futureArgs = new Bundle();
        futureArgs.putString(IntentExtras.get("categoryId"), categoryId);
        futureArgs.putString(IntentExtras.get("title"), title);
        TabView sessionTabView = new TabView(this);
        sessionTabView.init(title);
        TabHost.TabSpec futureTabSpec = mTabHost.newTabSpec(title).setIndicator(sessionTabView);
        mTabsAdapter.addTab(futureTabSpec, SessionList.class, futureArgs);
        // The count rises after each addTab; with two tabs, totalTabCount - 1 = 1 points at the
        // my-events tab.
        totalTabCount++;
        Bundle myArgs = new Bundle();
        // Type 2 puts this SessionList in my-events mode.
        myArgs.putInt(IntentExtras.get("type"), 2);
        myArgs.putString(IntentExtras.get("categoryId"), categoryId);
        myArgs.putString(IntentExtras.get("title"), title);
        TabView myEventsTabView = new TabView(this);
        String caption = getString(R.string.my_events);
        myEventsTabView.init(caption);
        TabHost.TabSpec myTabSpec = mTabHost.newTabSpec(caption).setIndicator(myEventsTabView);
        mTabsAdapter.addTab(myTabSpec, SessionList.class, myArgs);
        totalTabCount++;
        initialized = true;
        requestAd();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The single "add" option exports the my-events rows to the calendar.
        MoroMenuItem item = new MoroMenuItem(getString(R.string.add), MenuHelper.getResId("ab_calendar_icon"), new OnCalendarClickListener(this));
        menuHelper.addMenuOption(menu, item);
        return true;
    }

    private class OnCalendarClickListener extends MoroActionListener
    {

        public void execute()
        {
            // Null when the my-events fragment has not been created yet, in which case the click
            // does nothing.
            SessionList sessionListFragment = (SessionList)fragmentManager.findFragmentByTag(mTabsAdapter.getFragmentName(totalTabCount - 1));

            if (sessionListFragment != null)
            {
                LinkedHashMap<String, List<DataRow>> allItems = sessionListFragment.getData();
                List<DataRow> items = new ArrayList<DataRow>();

                // Groups are flattened in date order into one list for calendarHelper.addAll.
                for (String key: allItems.keySet())
                {
                    items.addAll(allItems.get(key));
                }

                if (!items.isEmpty())
                {
                    calendarHelper.addAll(items);
                }
                else
                {
                    MoroToast.makeText(R.string.empty_my_events_title, Toast.LENGTH_SHORT);
                }
            }
        }

        public OnCalendarClickListener(Activity activity)
        {
            super(activity);
        }
    }

    /**
     * Reloads the my-events tab; does nothing if that fragment is not present.
     */
    protected void refreshMyTours()
    {
        SessionList sessionListFragment = (SessionList)fragmentManager.findFragmentByTag(mTabsAdapter.getFragmentName(totalTabCount - 1));

        if (sessionListFragment != null)
        {
            sessionListFragment.getTours();
        }
    }
}
