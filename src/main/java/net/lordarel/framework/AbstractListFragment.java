/*
 * Gives list tabs a ListView from the list_simple layout and keeps an adapter that may arrive
 * before or after the view exists. setListAdapter stores the adapter and applies it at once when
 * view is set; otherwise onViewCreated applies the stored one. getListView looks the list up
 * lazily and caches it in lv, and onDestroyView clears lv so a new view gets its own list.
 * createMoreFooter builds the paging footer, showMoreButton toggles it, and presses reach
 * onMorePressed, which does nothing until a subclass overrides it.
 */
package net.lordarel.framework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.R;

import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.views.MoroButton;
import net.lordarel.views.ProgressView;

/**
 * Base of the list tabs. The list is the view with id @android:id/list in the fragment's layout,
 * unless a subclass sets lv itself; the arguments are the extras. Rows get the shared context
 * menu when contextMenuEnabled is set, and a list can get a "more" footer for paging.
 */
public abstract class AbstractListFragment extends AbstractListFragmentBase {

	protected ListView lv;
	/**
	 * The page to load next with the more footer; starts at 1.
	 */
	protected int currPage = 1;
	protected View footerView;
	protected MoroButton more;

	private ListAdapter listAdapter;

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
		// Cleared before super so getListView looks up the next view's list instead of returning
		// the destroyed one.
		lv = null;
		super.onDestroyView();
	}

	public ListView getListView() {
		if (lv == null) {
			// Precondition: view must be set. It is null before onCreateView and again after
			// onDestroyView, so this lookup needs a live view.
			lv = (ListView) view.findViewById(android.R.id.list);
		}
		return lv;
	}

	public void setListAdapter(ListAdapter adapter) {
		listAdapter = adapter;
		// Before the view exists the adapter is only stored, and onViewCreated sets it later.
		if (view != null) {
			getListView().setAdapter(adapter);
		}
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

	/**
	 * createMoreFooter must have run first, since footerView is null until then. When shown, the
	 * footer gets Utils.pix(12) above and Utils.pix(8) on the other sides. When hidden, its
	 * padding is zeroed.
	 */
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
}
