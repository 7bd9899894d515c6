/*
 * Shows one list tab of the Tour screen; its type extra picks the content: past shows (0),
 * upcoming shows (1) or saved events (2). Types 0 and 1 filter the TourModel the Tour activity
 * already holds, or load the feed themselves while that model is null. Type 2 reads the saved ids
 * from preferences and fetches those shows with getFreshData. Every path ends in the dataReady
 * runnable, which fills the adapter and shows the empty view when no rows are left. Saved events
 * can be deleted through the context menu, which updates the preference, the list and the
 * calendar, and sends a request to the server.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.framework.AbstractListFragment;
import net.lordarel.helpers.DateUtil;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.ProgressView;
import net.lordarel.views.ThreadedImageView;

/**
 * A tab of Tour: with type 1 the upcoming shows of the tour's model, with 0 the past ones, with 2
 * the user's saved events (the "myEvents" preference, ids each followed by a comma), which are
 * fetched by id and can be deleted. A tapped show opens its TourDetail.
 */
public class TourList extends AbstractListFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = TourList.class.getName();

	/**
	 * Read from the extras at attach; stays 0, the past shows, when there are no extras.
	 */
	private int type;
	private List<DataRow> items = new ArrayList<DataRow>();
	private TourListAdapter listAdapter;
	private RelativeLayout emptyView;
	/**
	 * The saved ids as last read from preferences, kept so deleteMyEvent can cut one out and write
	 * the rest back; only set for type 2.
	 */
	private String myEventIds;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (extras != null) {
			type = extras.getInt(IntentExtras.get("type"));
		}
		listAdapter = new TourListAdapter(activity);
		// The activity must be a Tour, or the cast fails. The adapter shares the activity's bitmap
		// manager.
		listAdapter.setBitmapManager(((Tour) activity).getBitmapManager());
		listAdapter.setListHasBackground(hasBackgroundImage());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tour_list, container, false);
		progress = (ProgressView) view.findViewById(R.id.progress_component_large);
		progress.setVisibility(View.GONE);
		// A new view needs its own empty view, so showEmptyView looks it up again in the new view.
		emptyView = null;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv = getListView();
		ViewBuilder.listView(lv, listAdapter, this, hasBackgroundImage(), true);
		// Every tab's list registers for the context menu, which is why onContextItemSelected
		// checks which list the menu belongs to.
		registerForContextMenu(lv);
		contextMenuEnabled = true;
		commentType = "show";
		detailController = "TourBusDetailViewController";
		getTours();
	}

	/**
	 * Upcoming and past shows come from the model Tour loaded; the saved events are fetched.
	 */
	void getTours() {
		// A reload first hides the empty view left from the last load.
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		if (type == 2) {
			// The saved ids, each followed by a comma, e.g. "12,34," for two events.
			myEventIds = prefMan.getString("myEvents", "");
			// No saved ids means no request: an empty list goes straight to dataReady, which shows
			// the saved-events empty text.
			if (Utils.isEmpty(myEventIds)) {
				items = new ArrayList<DataRow>();
				handler.post(dataReady);
				return;
			}
			progress.setVisibility(View.VISIBLE);
			serviceUrl = confMan.getMyToursUrl(myEventIds);
			// Saved events are requested with getFreshData, unlike the tour feed below, which uses
			// getData.
			DataAccess.newInstance().getFreshData(serviceUrl, "Tour", this);
			return;
		}
		TourModel model = ((Tour) getActivity()).getTourDataModel();
		// While the Tour activity has no model yet, this tab loads the tours feed for categoryId
		// itself, and onDataReady filters it the same way.
		if (model == null) {
			progress.setVisibility(View.VISIBLE);
			serviceUrl = confMan.getToursUrl(categoryId);
			DataAccess.newInstance().getData(serviceUrl, "Tour", this);
		} else {
			items = select(model.getData());
			handler.post(dataReady);
		}
	}

	/**
	 * The shows of this tab's kind, in feed order.
	 */
	private List<DataRow> select(List<DataRow> shows) {
		// Saved events are kept as fetched, past and upcoming alike. The list is a copy, so later
		// removals in deleteMyEvent do not touch the model's own list.
		if (type == 2) {
			return new ArrayList<DataRow>(shows);
		}
		List<DataRow> selected = new ArrayList<DataRow>();
		for (DataRow show : shows) {
			Long start = DateUtil.getEventTime(show.getValue(R.string.K_TIMESTAMP));
			boolean upcoming = start != null && !DateUtil.hasExpired(start);
			// A show with no readable start counts as not upcoming, so it lands in the past tab.
			// Example: type 1 and a start still ahead give true == true, so the show is kept; the
			// same show on type 0 gives true == false and is skipped.
			if (upcoming == (type == 1)) {
				selected.add(show);
			}
		}
		return selected;
	}

	/**
	 * Returns the live list the adapter shows, not a copy.
	 */
	List<DataRow> getData() {
		return items;
	}

	@Override
	public void onDataReady(Object data) {
		// The loaded model is filtered for every type; for type 2 the ids in the URL already chose
		// the shows.
		items = select(((TourModel) data).getData());
		handler.post(dataReady);
	}

	@Override
	public void onDataError(Exception e) {
		// A failed load looks like an empty one: the empty view appears and no error is shown.
		items = new ArrayList<DataRow>();
		handler.post(dataReady);
	}

	private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			// All view work is skipped when the fragment holds no view at the time the post runs.
			if (view == null) {
				return;
			}
			progress.setVisibility(View.GONE);
			listAdapter.setItems(items);
			if (items.isEmpty()) {
				showEmptyView();
			}
			// Marks the first load as done, whatever the outcome.
			initialized = true;
		}
	};

	private void showEmptyView() {
		// The empty view is looked up and styled only once; later calls just show it again.
		if (emptyView == null) {
			emptyView = (RelativeLayout) view.findViewById(R.id.container);
			int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
			TextView emptyTitle = (TextView) view.findViewById(R.id.title);
			emptyTitle.setTextColor(altColor);
			TextView emptyBody = (TextView) view.findViewById(R.id.body);
			emptyBody.setTextColor(altColor);
			// Saved events get their own title and body; the other tabs show only the no-results
			// title.
			if (type == 2) {
				emptyTitle.setText(getString(R.string.empty_my_events_title));
				emptyBody.setText(getString(R.string.empty_my_events_body));
			} else {
				emptyTitle.setText(getString(R.string.no_results));
				emptyBody.setVisibility(View.GONE);
			}
			((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ab_calendar_icon_light);
		}
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The show's guid and city go to the detail screen, which uses the city as its title, with
		// "Tour" as initiator so the tour controller stays.
		DataRow row = items.get(position);
		Intent intent = new Intent(context, TourDetail.class);
		intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_CITY));
		intent.putExtra(IntentExtras.get("initiator"), "Tour");
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the saved-events tab offers Delete, with item id 5, which onContextItemSelected
		// tests; the base class adds the shared items afterwards.
		if (type == 2) {
			menu.add(0, 5, 5, getString(R.string.delete));
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every tab's list registers for the context menu; only the list the menu is on answers.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info == null || lv == null || info.targetView.getParent() != lv) {
			// A false return lets the menu item go on to another fragment, whose list owns the
			// menu.
			return false;
		}
		// info.position indexes items, which the adapter shows in the same order.
		DataRow row = items.get(info.position);
		if (item.getItemId() == 5) {
			deleteMyEvent(row);
		} else {
			contextItemAction(item, row.getValue(R.string.K_GUID), row.getValue(R.string.K_CITY));
		}
		return true;
	}

	/**
	 * Takes the show off the saved events and the calendar, and tells the server the user no
	 * longer goes.
	 */
	private void deleteMyEvent(final DataRow row) {
		final String itemId = row.getValue(R.string.K_GUID);
		// The id is cut out with commas on both sides so that only a whole id matches. Example:
		// "12,34,56," minus 34 becomes ",12,34,56,", then ",12,56,", then "12,56,". An id that is
		// not saved leaves the string as it was.
		myEventIds = Strings.build(",", myEventIds).replace(Strings.build(",", itemId, ","), ",").substring(1);
		prefMan.setString("myEvents", myEventIds);
		// The row is removed from items itself, and the adapter is handed the list again so it
		// redraws.
		items.remove(row);
		listAdapter.setItems(items);
		if (items.isEmpty()) {
			showEmptyView();
		}
		((Tour) getActivity()).getCalendarHelper().delete(row);
		MoroToast.makeText(R.string.event_deleted, Toast.LENGTH_SHORT);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				// The going URL is requested on a background thread and its reply is not read; the
				// preference and the list have already changed by then.
				HttpClient.get().makeHttpGetRequestGetString(confMan.getToursGoingPostUrl(itemId));
			}
		}, Strings.build(TAG, "->", "deleteMyEvent")).start();
	}

	/**
	 * A show: its thumbnail, the city, the venue and when it is.
	 */
	private static class TourListAdapter extends AbstractListAdapter {

		private static class ViewHolder {
			ThreadedImageView image;
			TextView title, subtitle, time;
		}

		TourListAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View rowView = convertView;
			// A recycled row brings its holder in the tag; only new rows are inflated and have
			// their views looked up.
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.tour_item_row, parent, false);
				holder = new ViewHolder();
				holder.image = (ThreadedImageView) rowView.findViewById(R.id.image);
				// The thumbnail is 56 by 56, converted to pixels by Utils.pix.
				holder.image.init(null, null, Utils.pix(56), Utils.pix(56), false);
				holder.title = (TextView) rowView.findViewById(R.id.title);
				holder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
				holder.time = (TextView) rowView.findViewById(R.id.time);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			DataRow row = items.get(position);
			String state = row.getValue(R.string.K_STATE);
			String city = row.getValue(R.string.K_CITY);
			// The city alone when there is no state, otherwise city and state, e.g. "Austin, TX".
			ViewBuilder.titleText(holder.title, Utils.isEmpty(state) ? city : Strings.build(city, ", ", state));
			ViewBuilder.subTitleText(holder.subtitle, row.getValue(R.string.K_VENUE));
			String showtime = TourModel.getShowtime(row);
			String date = row.getValue(R.string.K_LONGDATE);
			// The long date alone when the show has no time, otherwise the date, a space and the
			// time from TourModel.getShowtime.
			ViewBuilder.infoText(holder.time, Utils.isEmpty(showtime) ? date : Strings.build(date, " ", showtime), true);

			BitmapManager.Parameters params = new BitmapManager.Parameters(row.getValue(R.string.K_THUMBNAIL), holder.image.getImageView());
			// The spinner on the thumbnail is hidden once the bitmap manager finishes the load.
			params.imageFinished = new Runnable() {
				@Override
				public void run() {
					holder.image.setProgressVisibility(View.INVISIBLE);
				}
			};
			bitmapMgr.loadBitmap(params);
			return ViewBuilder.listViewRow(rowView, position, listHasBackground);
		}
	}
}
