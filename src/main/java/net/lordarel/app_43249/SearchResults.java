/*
 * Runs a search query and shows the results in an expandable list grouped by a date key. The query
 * comes from an ACTION_SEARCH intent, either on create or on a new intent. getSearchResults clears
 * the old rows, shows the spinner and asks DataAccess for fresh data, with this activity as the
 * callback. onDataReady or onDataError fills or clears the shared items map and posts a runnable
 * that updates the adapter, expands the groups and hides the spinner. Tapping a child builds an
 * app URL from its controller and launches it.
 */
package net.lordarel.app_43249;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import net.lordarel.config.ThemeManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractExpandableListActivity;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.models.MoroMenuItem;
import net.lordarel.models.SearchModel;
import net.lordarel.useractions.OnSearchClickListener;

public class SearchResults extends AbstractExpandableListActivity 
implements ExpandableListView.OnChildClickListener {
    public static final String TAG = SearchResults.class.getName();

    private SearchResultsListAdapter listAdapter;
    private RelativeLayout progress;
    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expandable_list_empty_view);
        configActionBar(getString(R.string.search));
        initAdNetwork();
        ViewBuilder.windowBackground(findViewById(R.id.window_container));

        // Set the background image.
        super.initBackground();

        Intent intent = getIntent();
        // A launch without ACTION_SEARCH leaves query null, yet getSearchResults below still runs
        // and passes that value to getSearchUrl.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
            query = intent.getStringExtra(SearchManager.QUERY);

        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        findViewById(R.id.container).setVisibility(View.GONE);

        listAdapter = new SearchResultsListAdapter(this);
        listAdapter.setListHasBackground(hasBackgroundImage());

        //@formatter:off 
        ViewBuilder.expandableListView(
                getExpandableListView(), 
                listAdapter, 
                this, 
                hasBackgroundImage(), 
                true);
        //@formatter:on

        getSearchResults();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            getSearchResults();
        }
    }

    private void getSearchResults() {

        // Pushing the emptied map to the adapter removes the previous query's rows before the
        // spinner shows, so old results are not visible while the new request runs.
        if (!items.isEmpty()) {
            items.clear();
            listAdapter.setItems(items);
        }
        progress.setVisibility(View.VISIBLE);
        serviceUrl = confMan.getSearchUrl(query, null);
        DataAccess.newInstance().getFreshData(serviceUrl, "SearchResults", this);
    }

    @Override
    protected String getBackgroundImageUrl() {
        return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {

        // A child is found by the group key the adapter holds at groupPosition, then by its index
        // within that group's list.
        DataRow row = items.get(listAdapter.getGroup(groupPosition)).get(childPosition);
        String contentGUID = row.getValue(R.string.K_GUID);
        String dataType = row.getValue(R.string.K_TYPE);
        String controller = row.getValue(R.string.K_CONTROLLER);

        // A row without a controller does nothing when tapped, but returning true still reports
        // the click as handled.
        if (!Utils.isEmpty(controller)) {
            //@formatter:off
            String moroUrl = UrlUtils.buildMoroUrl(
                    controller, 
                    categoryId, 
                    contentGUID, 
                    dataType);
            //@formatter:on
            new LaunchActionHelper(this, moroUrl, "SearchResults").run();
        }
        return true;
    }

    @Override
    public void onDataError(Exception pException) {
        // The data callbacks only touch items and post a runnable; all view changes are left to
        // the posted runnables.
        items.clear();
        handler.post(error);
    }

    @Override
    public void onDataReady(Object pData) {
        SearchModel model = (SearchModel)pData;
        // Results are merged into items, grouped by each row's K_U_DATE value. items was cleared
        // in getSearchResults, so only this query's rows remain.
        items.putAll(model.buildGroupedData(R.string.K_U_DATE));
        handler.post(resultsReady);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listAdapter.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MoroMenuItem moroMenuItem = new MoroMenuItem(
                getString(R.string.info),
                MenuHelper.getResId("ab_search_icon"),
                new OnSearchClickListener(this));
        menuHelper.addMenuOption(menu, moroMenuItem);
        return super.onCreateOptionsMenu(menu);
    }

    private Runnable resultsReady = new Runnable() {
        public void run() {
            // An empty result only shows the no-results toast and leaves the adapter cleared.
            // Otherwise groups 0 to size-1 are expanded, for example indices 0, 1 and 2 for three
            // date groups, and an ad is requested.
            if (!Utils.isEmpty(items)) {
                ExpandableListView lv = getExpandableListView();
                listAdapter.setItems(items);
                int cnt = items.size();
                for (int i = 0; i < cnt; i++)
                    lv.expandGroup(i);
                requestAd();
            }
            else
                MoroToast.makeText(R.string.no_search_results, Toast.LENGTH_SHORT);
            progress.setVisibility(View.GONE);
        }
    };

    private Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
            MoroToast.makeText(R.string.no_search_results, Toast.LENGTH_SHORT);
        }
    };
}
