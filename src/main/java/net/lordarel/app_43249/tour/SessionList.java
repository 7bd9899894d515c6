/*
 * Shows tours as an expandable list grouped by a long-date key, in one of two modes picked by the
 * "type" extra. Type 2 lists the user's saved events, whose comma-separated ids are kept in the
 * "myEvents" preference; any other value lists the tours of categoryId. onActivityCreated wires up
 * the list and calls getTours, which asks DataAccess for fresh data. The onDataReady and
 * onDataError callbacks fill the shared items map, then post Runnables to handler so the adapter
 * and views change on the handler's thread. In type 2, a context-menu delete strips the id from
 * the preference, removes the calendar entry and the row, then sends a request.
 */
package net.lordarel.app_43249.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractExpandableListFragment;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.ProgressView;

public class SessionList extends AbstractExpandableListFragment
{
    public static final String TAG = SessionList.class.getName();

    /**
     * Holds 2 for the my-events mode; any other value, including 0 when no extras are present,
     * gives the category listing.
     */
    private int type;
    private RelativeLayout emptyView;
    private SessionsListAdapter listAdapter;
    /**
     * Comma-separated event ids, read from the preference in getTours and rewritten in place by
     * deleteMyEvent.
     */
    private String myEventIds;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Without extras, type stays 0 and the fragment behaves as a category list.
        if (extras != null)
        {
            type = extras.getInt(IntentExtras.get("type"));
        }

        // The adapter is built here, before onActivityCreated hands it to ViewBuilder and
        // setListAdapter; hasBackgroundImage needs the host activity to be a Tour.
        listAdapter = new SessionsListAdapter(getActivity());
        listAdapter.setListHasBackground(hasBackgroundImage());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The retained instance keeps items, myEventIds and initialized across configuration
        // changes, but onAttach and onActivityCreated still run again, so the adapter is rebuilt
        // and the data reloaded.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // lv is replaced by the list ViewBuilder returns, and the context menu is registered on
        // that instance so long-presses reach onCreateContextMenu.
        lv = (ExpandableListView) ViewBuilder.expandableListView(getExpandableListView(), listAdapter, this, hasBackgroundImage(), true);
        registerForContextMenu(lv);
        contextMenuEnabled = true;
        commentType = "show";
        detailController = "SessionsDetailViewController";
        setListAdapter(listAdapter);
        // Loading starts only after the adapter is set, so the posted dataReady always finds it in
        // place.
        getTours();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.expandable_list_empty_view, container, false);
        lv = (ExpandableListView) view.findViewById(android.R.id.list);
        progress = (ProgressView) view.findViewById(R.id.progress_component_large);
        // The progress view starts hidden; getTours turns it on.
        operationRunning(false);

        return view;
    }

    /**
     * Sessions.refreshMyTours also calls this to reload the my-events tab.
     */
    protected void getTours()
    {
        if (emptyView != null)
        {
            emptyView.setVisibility(View.GONE);
        }

        operationRunning(true);

        // In type 2 with no saved ids there is nothing to request, so the network call is skipped
        // and the empty view is shown at once.
        if (type == 2)
        {
            myEventIds = prefMan.getString("myEvents", "");

            if (Utils.isEmpty(myEventIds))
            {
                operationRunning(false);
                showEmptyView();

                return;
            }

            serviceUrl = confMan.getMyToursUrl(myEventIds);
        } else
        {
            serviceUrl = confMan.getToursUrl(categoryId);
        }

        // The fragment passes itself as listener, so the result comes back through onDataReady or
        // onDataError.
        DataAccess.newInstance().getFreshData(serviceUrl, "Sessions", this, null);
    }

    public void onDataError(Exception e)
    {
        // Posting moves the view work onto the handler's thread, whatever thread calls this.
        handler.post(error);
    }

    public void onDataReady(Object data)
    {
        TourModel model = (TourModel)data;

        // The map is cleared and refilled in place rather than replaced, so every holder of this
        // map sees the new rows.
        items.clear();
        // Rows are grouped by their long-date value, and the map's insertion order sets the group
        // positions.
        items.putAll(model.buildGroupedData(R.string.K_LONGDATE));
        handler.post(dataReady);
    }

    /**
     * Returns the live map rather than a copy; Sessions flattens it to export rows to the
     * calendar.
     */
    protected LinkedHashMap<String, List<DataRow>> getData()
    {
        return items;
    }

    private void showEmptyView()
    {
        // Built once, on first use; because type never changes for a fragment, the texts chosen
        // here stay correct.
        if (emptyView == null)
        {
            emptyView = (RelativeLayout) view.findViewById(R.id.container);
            int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
            TextView emptyTitle = (TextView) view.findViewById(R.id.title);
            emptyTitle.setTextColor(altColor);

            if (type == 2)
            {
                emptyTitle.setText(getString(R.string.empty_my_events_title));
            } else
            {
                emptyTitle.setText(getString(R.string.no_results));
            }

            TextView emptyBody = (TextView) view.findViewById(R.id.body);
            emptyBody.setTextColor(altColor);

            // Only the my-events mode shows the explanatory body text.
            if (type == 2)
            {
                emptyBody.setVisibility(View.VISIBLE);
                emptyBody.setText(getString(R.string.empty_my_events_body));
            }

            ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ab_calendar_icon_light);
        }

        emptyView.setVisibility(View.VISIBLE);
    }

    public boolean hasBackgroundImage()
    {
        return ((Tour)getActivity()).hasBackgroundImage();
    }

    private Runnable deleteRequestSuccessful = new Runnable()
    {
        public void run()
        {
            // Runs on the handler right after the row has been removed from items.
            listAdapter.setItems(items);

            // Deleting the last row also removes its group, so items becomes empty and the empty
            // view appears.
            if (Utils.isEmpty(items))
            {
                showEmptyView();
            }

            operationRunning(false);
            MoroToast.makeText(R.string.event_deleted, Toast.LENGTH_SHORT);
        }
    };

    private Runnable dataReady = new Runnable()
    {
        public void run()
        {
            operationRunning(false);
            listAdapter.setItems(items);

            // Index i matches group positions because the adapter was just given this same map.
            for (int i = 0; i < items.size(); i++)
            {
                lv.expandGroup(i);
            }

            // From now on operationRunning shows the activity's title-bar spinner instead of the
            // large progress view.
            initialized = true;
        }
    };

    public Runnable error = new Runnable()
    {
        public void run()
        {
            operationRunning(false);
            showEmptyView();
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Delete is offered only in the my-events tab; id 5 is the case onContextItemSelected
        // sends to deleteMyEvent.
        if (type == 2)
        {
            menu.add(0, 5, 5, getString(R.string.delete));
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    private void deleteMyEvent(final String itemId, final int groupPosition, final int childPosition)
    {
        operationRunning(true);

        if (!Utils.isEmpty(myEventIds))
        {
            // The group and row are resolved before the thread starts, while the positions still
            // match the list shown.
            final String group = listAdapter.getGroup(groupPosition);
            final DataRow item = ((List<DataRow>)items.get(group)).get(childPosition);
            ThreadFactory.newThread(new Runnable()
            {
                public void run()
                {
                    HttpClient httpClient = HttpClient.get();
                    // The id is removed as a whole entry, so other ids that contain it stay intact.
                    // For example, removing b from "a,b,c," gives "a,c,".
                    myEventIds = Strings.build(",", myEventIds).replace(Strings.build(",", itemId, ","), ",").substring(1);
                    // Saving the shortened list means the next type 2 getTours requests only the
                    // remaining ids.
                    prefMan.setString("myEvents", myEventIds);
                    ((Sessions)getActivity()).getCalendarHelper().delete(item);
                    // The row removal and list refresh are posted before the request below is
                    // sent, so the list updates without waiting on the network.
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            ((List<DataRow>)items.get(group)).remove(childPosition);

                            // For example, deleting the only row under a date empties that list,
                            // so the whole date group is dropped.
                            if (((List<DataRow>)items.get(group)).size() == 0)
                            {
                                items.remove(group);
                            }

                            deleteRequestSuccessful.run();
                        }
                    });
                    // The response string is not used.
                    httpClient.makeHttpGetRequestGetString(confMan.getToursGoingPostUrl(itemId));
                }
            }, Strings.build(new String[]
            {
                TAG,
                "->",
                "deleteMyEvent"
            })).start();
        }
    }

    /**
     * Turning off hides both indicators; turning on uses the title-bar spinner after the first
     * load and the large progress view before it. Nothing happens while detached or before the
     * view exists.
     */
    private void operationRunning(boolean running)
    {
        if ((getActivity() != null) && (progress != null))
        {
            if (!running)
            {
                progress.setVisibility(View.GONE);
                getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
            }
            else if (initialized)
            {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
            }
            else
            {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        showDetail(groupPosition, childPosition);
        return true;
    }

    /**
     * Opens TourDetail for the row's guid, with the city as its title and "Sessions" as the
     * initiator.
     */
    private void showDetail(int groupPosition, int childPosition)
    {
        String group = listAdapter.getGroup(groupPosition);
        DataRow row = ((List<DataRow>)items.get(group)).get(childPosition);
        Intent intent = new Intent(context, TourDetail.class);
        intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_GUID));
        intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_CITY));
        intent.putExtra(IntentExtras.get("initiator"), "Sessions");
        startActivity(intent);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);

        // A long-press on a group header gives a negative child position; it has no row, so no
        // action is taken.
        if (childPosition < 0)
        {
            return false;
        }

        String itemId = ((DataRow)((List<DataRow>)items.get(listAdapter.getGroup(groupPosition))).get(childPosition)).getValue(R.string.K_GUID);

        switch (item.getItemId())
        {
            // Ids 1 to 4 and any unknown id go to the base class's contextItemAction with the
            // row's city; only id 5 deletes.
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                String itemTitle = ((DataRow)((List<DataRow>)items.get(listAdapter.getGroup(groupPosition))).get(childPosition)).getValue(R.string.K_CITY);
                contextItemAction(item, itemId, itemTitle);
                break;

            case 5:
                deleteMyEvent(itemId, groupPosition, childPosition);
                break;

        }
        // Returns false whichever branch ran.
        return false;
    }

}
