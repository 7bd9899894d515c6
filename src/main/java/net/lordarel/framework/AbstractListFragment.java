package net.lordarel.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.R;

import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.events.OnDataReadyListener;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.views.MoroButton;
import net.lordarel.views.ProgressView;

/**
 * Base of the list tabs. The list is the view with id @android:id/list in the fragment's layout,
 * unless a subclass sets lv itself; the arguments are the extras. Rows get the shared context
 * menu when contextMenuEnabled is set, and a list can get a "more" footer for paging.
 */
public abstract class AbstractListFragment extends Fragment implements OnDataReadyListener {

	protected Context context;
	/**
	 * The fragment's arguments.
	 */
	protected Bundle extras;
	protected ConfigManager confMan;
	protected PreferenceManager prefMan;
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected View view;
	protected ListView lv;
	protected ProgressView progress;
	protected boolean initialized;
	protected String categoryId, serviceUrl;
	/**
	 * The page to load next with the more footer; starts at 1.
	 */
	protected int currPage = 1;
	protected View footerView;
	protected MoroButton more;
	/**
	 * For the context menu: the controller naming the rows' section and the comment type.
	 */
	protected String detailController, commentType;
	protected boolean contextMenuEnabled;

	private ListAdapter listAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		confMan = ConfigManager.get();
		prefMan = PreferenceManager.get();
		extras = getArguments();
		if (extras != null) {
			categoryId = extras.getString(IntentExtras.get("categoryId"));
		}
	}

	/**
	 * A plain list with a progress view, hidden until a subclass shows it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.list_simple, container, false);
		progress = (ProgressView) view.findViewById(R.id.progress_component_large);
		progress.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Gives the list an adapter set before the view existed.
	 */
	@Override
	public void onViewCreated(View createdView, Bundle savedInstanceState) {
		super.onViewCreated(createdView, savedInstanceState);
		view = createdView;
		if (listAdapter != null) {
			getListView().setAdapter(listAdapter);
		}
	}

	@Override
	public void onDestroyView() {
		// A retained fragment gets a new view, and with it a new list.
		view = null;
		lv = null;
		super.onDestroyView();
	}

	public ListView getListView() {
		if (lv == null) {
			lv = (ListView) view.findViewById(android.R.id.list);
		}
		return lv;
	}

	public void setListAdapter(ListAdapter adapter) {
		listAdapter = adapter;
		if (view != null) {
			getListView().setAdapter(adapter);
		}
	}

	/**
	 * The host screen's background decides; subclasses that know their host override this.
	 */
	public boolean hasBackgroundImage() {
		Activity activity = getActivity();
		return activity instanceof AbstractActivityII && ((AbstractActivityII) activity).hasBackgroundImage();
	}

	/**
	 * Builds footerView with the more button, which calls onMorePressed. The subclass adds it to
	 * the list.
	 */
	protected void createMoreFooter() {
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_more, null);
		more = (MoroButton) footerView.findViewById(R.id.footer_button);
		ViewBuilder.button(more, getString(R.string.more), new Runnable() {
			@Override
			public void run() {
				onMorePressed();
			}
		});
	}

	protected void onMorePressed() {
	}

	protected void showMoreButton(boolean show) {
		if (show) {
			int rest = Utils.pix(8);
			footerView.setPadding(rest, Utils.pix(12), rest, rest);
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setPadding(0, 0, 0, 0);
			footerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (contextMenuEnabled) {
			ListContextMenu.create(getActivity(), menu);
		}
	}

	/**
	 * Runs the shared context action chosen for the row showing this item.
	 */
	protected void contextItemAction(MenuItem item, String itemId, String itemTitle) {
		ListContextMenu.run(getActivity(), item, itemId, itemTitle, detailController, commentType);
	}

	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataError(Exception e, String requestID) {
	}

	@Override
	public void onDataError(Exception e, String requestID, Object plusOneVals) {
	}

	@Override
	public void onDataReady(Object data) {
	}

	@Override
	public void onDataReady(Object data, String requestID) {
	}

	@Override
	public void onDataReady(Object data, String requestID, Object plusOneVals) {
	}
}
