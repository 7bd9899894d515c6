/*
 * Shows a paged leaderboard list for the filter given in its arguments. onAttach reads the filter
 * and background flag and builds an adapter that borrows the host TopUsers activity's
 * BitmapManager. onActivityCreated adds the "more" footer and requests page data. Responses arrive
 * through onDataReady or onDataError, which post Runnables to the handler, and those Runnables
 * update the list, the more button and the progress view.
 */
package net.lordarel.app_43249.topusers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractListFragment;
import net.lordarel.helpers.Keys;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;

public class TopUsersList extends AbstractListFragment {
    public static final String TAG = TopUsersList.class.getName();

    private TopUsersListAdapter listAdapter;
    private List<DataRow> items = new ArrayList<DataRow>();
    private String filter;
    private boolean hasBackground;


    private Runnable error = new Runnable() {
        public void run() {
            operationRunning(false);
            showMoreButton(false);
        }
    };

    private Runnable dataReady = new Runnable() {
        public void run() {
            listAdapter.setItems(items);
            int cnt = listAdapter.getCount();
            // The more button is shown only for 9 to 999 rows: 20 rows show it, while 5 or 1000
            // rows hide it.
            showMoreButton(cnt >= 9 && cnt < 1000);
            operationRunning(false);

            initialized = true;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the fragment keeps its items and page across configuration
        // changes. onAttach still runs again and builds a fresh adapter.
        setRetainInstance(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The arguments are read here, so they must be set before the fragment is attached.
        filter = Keys.get(extras.getInt(IntentExtras.get("filter")));
        hasBackground = extras.getBoolean(IntentExtras.get("hasBackground"));

        listAdapter = new TopUsersListAdapter(getActivity());
        listAdapter.setListHasBackground(hasBackground);
        // The cast means this fragment only works when hosted by TopUsers.
        listAdapter.setBitmapManager(((TopUsers)activity).getBitmapManager());

        // Assign adapter to ListView
        setListAdapter(listAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer must exist before onActivityCreated adds it to the list view.
        createMoreFooter();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lv = getListView();
        lv.addFooterView(footerView, null, true);
        lv.setFooterDividersEnabled(false);

        ViewBuilder.listView(lv, listAdapter, null, hasBackground, true);
        getTopUsers();
    }

    private void getTopUsers() {
        operationRunning(true);
        // The URL is built from currPage, so onMorePressed increments the page before calling
        // this.
        serviceUrl = confMan.getTopUsersUrl(filter, currPage);
        DataAccess.newInstance().getData(serviceUrl, "TopUsers", this);
    }

    @Override
    protected void onMorePressed() {
        currPage++;
        getTopUsers();
    }

    private void operationRunning(boolean running) {
        progress.setVisibility(running ? View.VISIBLE : View.GONE);
        more.setEnabled(!running);
    }


    @Override
    public void onPause() {
        // Cancels pending avatar loads on the manager that all tabs share, not only the loads
        // started by this fragment.
        super.onPause();
        ((TopUsers)getActivity()).getBitmapManager().cancelAllTasks();
    }

    @Override
    public void onDataError(Exception e) {
        // Only the UI reset is posted; the exception is not shown or stored.
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        TopUsersModel dataModel = (TopUsersModel)data;
        // Page 1 replaces the rows and later pages append to them, so each press of more grows the
        // list.
        if (currPage == 1) items.clear();
        items.addAll(dataModel.getData());
        handler.post(dataReady);
    }
}
