/*
 * Loads one fan-wall comment list, recent or near me, and shows it through a subclass-built
 * adapter inside FanWallActivity, which itself sits inside FanWall. getComments builds the URL
 * from the category and the page in arg, and DataAccess calls back onDataReady or onDataError.
 * Those post commentsReady or error to the handler, which update the adapter, the More footer, the
 * progress views and the empty view. The list registers with FanWall on resume so refresh and
 * auto-refresh reach it, and it offers flag, delete and reply on a long press.
 */
package net.lordarel.app_43249.fanwall;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractListActivity;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.useractions.OnCommentClickListener;
import net.lordarel.useractions.OnDeleteCommentClickListener;
import net.lordarel.useractions.OnFlagCommentClickListener;
import net.lordarel.useractions.OnUserActionCommentDelete;
import net.lordarel.views.MoroButton;

@SuppressWarnings("deprecation")
public abstract class FanWallListAbstract extends AbstractListActivity implements OnUserActionCommentDelete {

	public static final String TAG_FANWALL_LIST_ABS = FanWallListAbstract.class.getName();

	protected FanWallListAdapterAbstract listAdapter;

	/**
	 * Grandparent activity; the cast in onCreate requires this list to run inside FanWallActivity
	 * inside FanWall.
	 */
	private FanWall fanWall;

	private RelativeLayout progress;

	protected RelativeLayout footerView;
	private MoroButton more;
	private int sortingType = 1;
	/**
	 * Page to request: it starts at 1 for recent and is forced to -1 for near me, and it is passed
	 * to the comments URL as is.
	 */
	private int arg = 1;
	/**
	 * Total pages reported by the server; 0 means not yet known, and the first non-empty response
	 * fills it in.
	 */
	private int pageCount = 0;
	private RelativeLayout emptyView;

	private OnFlagCommentClickListener flagListener;
	private OnDeleteCommentClickListener deleteListener;

	public static final int DIALOG_IMAGE_PREVIEW = 101;

	private List<DataRow> comments = new ArrayList<DataRow>();

	@Override
	public void onCreate(final Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.list_empty_view);
		sortingType = extras.getInt(IntentExtras.get("sortingType"));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		// getParent is FanWallActivity and its parent is FanWall; the listeners are built on
		// FanWallActivity.
		fanWall = (FanWall) getParent().getParent();
		flagListener = new OnFlagCommentClickListener(getParent(), "0");
		deleteListener = new OnDeleteCommentClickListener(getParent(), "0", this);
		commentListener = new OnCommentClickListener(getParent(), "0", "0", "fanwall", (FanWall) getParent().getParent());
		createFooterView();
		createList();
		listAdapter.setListHasBackground(hasBackgroundImage());
		listAdapter.setBitmapManager(((FanWallActivity) getParent()).getBitmapManager());
		registerForContextMenu(getListView());
		initAdNetwork();
		getComments(false);
	}

	public void getComments(final boolean freshData) {
		hideEmptyView();
		operationRunning(true);
		// Near me always asks with -1; a fresh load of recent goes back to page 1 and forgets the
		// page count, so the next response sets it again.
		if (sortingType == -1) {
			arg = -1;
		}
		if (freshData) {
			if (sortingType == 1) {
				arg = 1;
			}
			pageCount = 0;
			// Fresh loads use getFreshData and other loads use getData; both report back through
			// onDataReady or onDataError.
			DataAccess.newInstance().getFreshData(getUrl(), "FanWall", this, null);
		} else {
			DataAccess.newInstance().getData(getUrl(), "FanWall", this);
		}
	}

	private String getUrl() {
		String cId = confMan.getAppId();
		// Same choice as FanWall: a real category id, else the app id for an empty or "0"
		// category.
		if (!Utils.isEmpty(categoryId) && !categoryId.equals("0")) {
			cId = categoryId;
		}
		String url = confMan.getCommentsUrl("fanwall", cId, "0", arg);
		// Kept in the inherited serviceUrl field as well as returned.
		serviceUrl = url;
		return url;
	}

	protected abstract void createList();

	private void showEmptyView() {
		// Filled in once on first use and only shown or hidden afterwards.
		if (emptyView == null) {
			emptyView = (RelativeLayout) findViewById(R.id.container);
			// color
			int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
			// title
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(getString(R.string.empty_fanwall_title));
			title.setTextColor(altColor);
			// body
			TextView body = (TextView) findViewById(R.id.body);
			body.setText(getString(R.string.empty_fanwall_body));
			body.setTextColor(altColor);
			// icon
			((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.fanwall_icon_light);
			// button
			MoroButton btn = (MoroButton) findViewById(R.id.btn);
			btn.setText(R.string.post_comment);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens FanWall's comment action so an empty wall can get its first post.
					fanWall.getCommentClickListener().execute();
				}
			});
		}
		emptyView.setVisibility(View.VISIBLE);
	}

	private void hideEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void createFooterView() {
		footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_footer_more, null);
		more = (MoroButton) footerView.findViewById(R.id.footer_button);
		ViewBuilder.button(more, getString(R.string.more), new Runnable() {
			@Override
			public void run() {
				// Moves to the next page until it reaches the page count, loading without the
				// fresh flag so the adapter appends the rows. For example, with 3 pages, taps from
				// page 1 load pages 2 and 3, and then nothing.
				if (arg != pageCount) {
					arg++;
					getComments(false);
				}
			}
		});
	}

	private void operationRunning(final boolean running) {
		// Does nothing after onDestroy has cleared fanWall. The large spinner is used only for the
		// first load; later loads show only the action bar spinner, and More is disabled while any
		// load runs.
		if (fanWall != null) {
			fanWall.setRefreshProgressVisibility(running);
			if (!initialized) {
				progress.setVisibility(running ? View.VISIBLE : View.GONE);
			}
			more.setEnabled(!running ? true : false);
		}
	}

	@Override
	public boolean hasBackgroundImage() {
		return fanWall.hasBackgroundImage();
	}

	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Looks up the row by the pressed position in the rows received last.
		DataRow comment = comments.get(info.position);
		String userId = prefMan.getString("userId", "");
		// Own comments can be deleted and others only flagged, while reply is always offered; item
		// ids 4, 5 and 8 are the ones handled in onContextItemSelected.
		if (userId.equals(comment.getValue(R.string.K_USER_ID))) {
			menu.add(0, 5, 5, this.getString(R.string.delete));
		} else {
			menu.add(0, 4, 4, this.getString(R.string.flag));
		}
		menu.add(0, 8, 8, this.getString(R.string.reply));
	}

	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		DataRow comment = comments.get(info.position);
		switch (item.getItemId()) {
			case 4:
				flagListener.execute(comment.getValue(R.string.K_ID));
				break;
			case 5:
				deleteListener.execute(comment.getValue(R.string.K_ID));
				break;
			case 8:
				// The reply is posted under the pressed comment: it is set as parent before the
				// comment flow opens for its item.
				commentListener.setParentId(comment.getValue(R.string.K_ID));
				commentListener.execute(comment.getValue(R.string.K_ITEM_ID));
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onCommentDeletedSuccessfully() {
		// Reloads from page 1 so the deleted row disappears.
		getComments(true);
	}

	@Override
	protected void onResume() {
		// Registering here makes FanWall's refresh and auto-refresh reach the list currently
		// shown.
		fanWall.setActiveSubActivity(this);
		if (initialized) {
			// After the first load, resuming reapplies the held rows through commentsReady.
			handler.post(commentsReady);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		FanWallActivity fanWallActivity = (FanWallActivity) getParent();
		// While hidden, pending image loads on the shared manager and any queued list update are
		// cancelled.
		fanWallActivity.getBitmapManager().cancelAllTasks();
		handler.removeCallbacks(commentsReady);
	}

	@Override
	protected void onDestroy() {
		comments.clear();
		comments = null;
		listAdapter.clearItems();
		listAdapter.destroy();
		fanWall = null;
		super.onDestroy();
	}

	@Override
	public void onDataError(final Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(final Object pData) {
		// comments is nulled in onDestroy, so a response that arrives later is dropped.
		if (comments == null) {
			return;
		}
		CommentsModel model = (CommentsModel) pData;
		// The page count is taken once, from the first non-empty response after a reset.
		if (pageCount == 0 && !model.getData().isEmpty()) {
			pageCount = model.getPageCount();
		}
		comments.clear();
		comments.addAll(model.getData());
		// On every page of recent except the last, the final row is dropped. For example, 21 rows
		// received shows 20. Near me does not page and keeps every row.
		if (sortingType != -1 && arg != pageCount && !comments.isEmpty()) {
			comments.remove(comments.size() - 1);
		}
		// An empty result goes through the error path, which shows the empty view.
		if (comments.isEmpty()) {
			handler.post(error);
		} else {
			handler.post(commentsReady);
		}
	}

	private final Runnable commentsReady = new Runnable() {
		@Override
		public void run() {
			// Page 1 replaces the adapter's rows; other pages are appended.
			listAdapter.setComments(comments, arg);
			// More shows only for recent lists with several pages, before the last page and with
			// under 100 rows shown; for example, pageCount 3, arg 2 and 40 rows show it, while arg
			// 3 hides it.
			boolean showButton = (sortingType != -1) && (pageCount != 1) && (arg != pageCount) && (listAdapter.getCount() < 100);
			showMoreButton(showButton);
			operationRunning(false);
			requestAd();
			initialized = true;
		}
	};

	private void showMoreButton(final boolean show) {
		if (show) {
			int rest = Utils.pix(8);
			int top = Utils.pix(12);
			footerView.setPadding(rest, top, rest, rest);
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setPadding(0, 0, 0, 0);
			footerView.setVisibility(View.GONE);
		}
	}

	private final Runnable error = new Runnable() {
		@Override
		public void run() {
			operationRunning(false);
			// The empty view appears only when no rows are held, so a failed load keeps rows
			// already received on screen.
			if (comments != null && comments.isEmpty()) {
				showEmptyView();
			}
		}
	};
}
