/*
 * Shows who is going to, or went to, one tour event, and lets a logged-in user add themselves.
 * Event id, type and count come from the extras in onAttach. onCreateView builds a header with the
 * count text and a button, and onActivityCreated attaches that header to the list and starts
 * loading users. Loaded data arrives in onDataReady or onDataError and is applied on the handler
 * by dataReady or error. The button runs GoingButtonRunnable, which reaches postGoing on a worker
 * thread and then requestResultReady, which reloads the list and records the event id in the
 * "myEvents" preference.
 */
package net.lordarel.app_43249.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractListFragment;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.MoroButton;
import net.lordarel.views.ProgressView;

public class TourGoing extends AbstractListFragment {

    @SuppressWarnings("unused")
    public static final String TAG = TourGoing.class.getName();

    private LinearLayout header;
    private TextView goingTxt;
    private MoroButton goingButton;

    /**
     * Zero selects the past-tense texts ("went"); any other value selects the "going" texts.
     */
    private int type;

    private String id;
    /**
     * Raw count from the extras; it is used only when it is numeric.
     */
    private String going;
    /**
     * Written by the worker thread in postGoing and read by requestResultReady after the handler
     * post.
     */
    private String requestResult;
    /**
     * Comma-separated event ids, each followed by a comma, e.g. "12,34,". It is read in
     * onCreateView and appended to after a successful post.
     */
    private String myEventIds;

    /**
     * Replaced by onDataReady; dataReady passes it to the adapter only when it is non-empty.
     */
    private List<DataRow> goingUsers = new ArrayList<DataRow>();
    private TourGoingUsersModel dataModel;
    private TourGoingListAdapter listAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These extras must be read here, because onCreateView uses id for the already-going check
        // and getTours uses it to build the URL.
        id = extras.getString(IntentExtras.get("id"));
        type = extras.getInt(IntentExtras.get("type"));
        going = extras.getString(IntentExtras.get("going"));

        listAdapter = new TourGoingListAdapter(getActivity());
        // hasBackgroundImage needs the host activity, which is available from this point on.
        listAdapter.setListHasBackground(hasBackgroundImage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tour_tab_detail, container, false);

        progress = (ProgressView) view.findViewById(R.id.progress_component_large);

        final Activity parent = getActivity();
        int padding = Utils.pix(8);
        header = new LinearLayout(getActivity());
        header.setPadding(padding, padding, padding, padding);

        goingTxt = new TextView(getActivity());
        ViewBuilder.titleText(goingTxt, "");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        header.addView(goingTxt, params);

        goingButton = new MoroButton(parent);
        goingButton.setHeight(Utils.pix(45));
        goingButton.setMinWidth(Utils.pix(100));
        header.addView(goingButton);

        // Check if we're already going.
        myEventIds = prefMan.getString("myEvents", "");
        // Wrapping both sides in commas matches whole ids only. With "12,34," and id "4", the text
        // ",12,34," does not contain ",4,", but id "34" does match ",34,".
        if (!Utils.isEmpty(myEventIds) && Strings.build(",", myEventIds).contains(Strings.build(",", id, ","))) {
            ViewBuilder.button(goingButton, getString(R.string.in_my_events));
            goingButton.setEnabled(false);
        } else {
            // The click runnable is attached only on this branch; an event already saved gets a
            // disabled button with no action.
            ViewBuilder.button(goingButton, makeGoingButtonText(), new GoingButtonRunnable());
        }

        // A stored age gate value of "failed" hides the button, so no going request can start from
        // this screen.
        if ("failed".equals(prefMan.getString("age_gate"))) {
            goingButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lv = getListView();
        // The header built in onCreateView becomes the first list row, so onCreateView must have
        // run before this.
        lv.addHeaderView(header);
        lv.setHeaderDividersEnabled(true);

        ViewBuilder.listView(lv, listAdapter, null, hasBackgroundImage(), true);

        getTours(false);
    }

    /**
     * isFresh selects getFreshData instead of getData; requestResultReady passes true after a
     * successful post. Results come back through onDataReady or onDataError.
     */
    private void getTours(boolean isFresh) {
        progress.setVisibility(View.VISIBLE);
        serviceUrl = confMan.getToursGoingUrl(id);
        if (isFresh) {
            DataAccess.newInstance().getFreshData(serviceUrl, "TourGoingUsers", this);
        } else {
            DataAccess.newInstance().getData(serviceUrl, "TourGoingUsers", this);
        }
    }

    @Override
    public boolean hasBackgroundImage() {
        // Precondition: the fragment must be hosted by TourDetail, otherwise this cast throws
        // ClassCastException.
        final TourDetail parent = (TourDetail) getActivity();
        return parent.hasBackgroundImage();
    }

    /**
     * Builds the count line. Example: going "1" with type 1 gives "1  person " followed by the
     * lowercased going text. A null or non-numeric count falls back to 0 with the plural word. It
     * returns null when the fragment is not added, because getString needs the activity.
     */
    private String makeGoingText() {
        String s;
        if (!isAdded()) {
            s = null;
        } else {
            String goingWentText;
            if (type == 0) {
                goingWentText = getString(R.string.went);
            } else {
                goingWentText = getString(R.string.going);
            }
            int numPeople = 0;
            String peoplePersonText = getString(R.string.persons);
            if (Utils.isNumeric(going)) {
                numPeople = Integer.parseInt(going);
                if (numPeople == 1) {
                    peoplePersonText = getString(R.string.person);
                }
            }

            s = Strings.build(String.valueOf(numPeople), "  ", peoplePersonText, " ", goingWentText.toLowerCase());
        }

        return s;
    }

    private String makeGoingButtonText() {
        return type == 0 ? getString(R.string.i_went) : getString(R.string.iam_going);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after dataReady has completed once; it reapplies the last loaded users and
        // count when the fragment comes back.
        if (initialized) {
            handler.post(dataReady);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listAdapter.destroy();
    }

    @Override
    public void onDataError(Exception e) {
        // Handed off through handler so the views are not touched from the data loader's thread.
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        dataModel = (TourGoingUsersModel) data;
        goingUsers = dataModel.getData();
        // The model is stored first so that dataReady, run later through handler, reads the new
        // list.
        handler.post(dataReady);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // After the login dialog flow returns, the going post is made only if the user is now
            // logged in; resultCode is not checked.
            case 209:
                if (Utils.isLoggedIn()) {
                    postGoing();
                }
                break;

            default:
                // pass the result to the parent activity that might need to pass it to fragments manually
                ((TourDetail)getActivity()).onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void postGoing() {
        progress.setVisibility(View.VISIBLE);
        // The button is enabled again only when requestResultReady sees a result of 0.
        goingButton.setEnabled(false);
        ThreadFactory.newThread(new Runnable() {

            @Override
            public void run() {
                HttpClient httpClient = HttpClient.get();
                requestResult = httpClient.makeHttpGetRequestGetString(confMan.getToursGoingPostUrl(id));
                handler.post(requestResultReady);
            }
        }, Strings.build(TAG, "->", "OnGoingButtonTouchListener")).start();
    }

    private class GoingButtonRunnable implements Runnable {
        @Override
        public void run() {
            // The offline check comes first, so neither the post nor the dialog is attempted
            // without a network. Users who are not logged in get the activity's dialog 1 instead.
            if (!Utils.isNetworkUp()) {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
            } else if (Utils.isLoggedIn()) {
                postGoing();
            } else {
                getActivity().showDialog(1);
            }
        }
    }

    private Runnable dataReady = new Runnable() {
        @Override
        public void run() {
            if (goingUsers != null && goingUsers.size() > 0) {
                listAdapter.setItems(goingUsers);
                goingTxt.setText(makeGoingText());
            } else {
                goingTxt.setText(makeGoingText());
            }
            progress.setVisibility(View.GONE);
            initialized = true;
        }
    };

    private Runnable error = new Runnable() {
        @Override
        public void run() {
            progress.setVisibility(View.GONE);
            goingTxt.setText(makeGoingText());
        }
    };

    private Runnable requestResultReady = new Runnable() {
        @Override
        public void run() {
            // The worker can finish after the fragment is detached; returning early avoids
            // getString and getActivity on a detached fragment.
            if (!isAdded()) {
                return;
            }
            progress.setVisibility(View.GONE);
            int result = 0;
            // Any non-numeric response, including null, stays 0 and counts as failure.
            if (Utils.isNumeric(requestResult)) {
                result = Integer.parseInt(requestResult);
            }
            if (result != 0) {
                getTours(true);
            } else {
                goingButton.setEnabled(true);
            }

            // This runs for type 1 whatever the result was.
            if (type == 1) {
                getActivity().showDialog(0);
            }

            if (result != 0 && (type == 1 || type == 0)) {
                // Example: myEventIds "12," and id "34" give newId "34,". Since ",12," has no
                // ",34,", the preference becomes "12,34," and the button switches to the
                // in-my-events state.
                String newId = Strings.build(id, ",");
                // do not add events that already are in the list
                if (Strings.build(",", myEventIds).indexOf(Strings.build(",", newId)) < 0) {
                    prefMan.setString("myEvents", Strings.build(myEventIds, newId));
                    goingButton.setText(getString(R.string.in_my_events));
                    goingButton.setEnabled(false);
                }
            }
        }
    };

}
