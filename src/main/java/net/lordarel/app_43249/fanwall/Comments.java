/*
 * Shows a paged list of comments, with posting, flagging, deleting and sharing handled by the
 * useractions listeners. onCreate expects processExtras to have set commentType, itemId and
 * profileComments already, since it passes them on right away. refresh restarts at page 1, and
 * each page is fetched from DataAccess with this screen as the callback. onDataReady fills
 * pageRows under its lock and posts commentsReady. commentsReady moves those rows into the
 * adapter, updates the More footer and shows the empty view when nothing is listed. A successful
 * post or delete calls refresh again.
 */
package net.lordarel.app_43249.fanwall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.DataRow;
import net.lordarel.models.MoroMenuItem;
import net.lordarel.useractions.MoroActionListener;
import net.lordarel.useractions.OnCommentClickListener;
import net.lordarel.useractions.OnDeleteCommentClickListener;
import net.lordarel.useractions.OnFlagCommentClickListener;
import net.lordarel.useractions.OnShareClickListener;
import net.lordarel.useractions.OnUserActionCommentDelete;
import net.lordarel.useractions.OnUserActionCommentPost;
import net.lordarel.views.MoroButton;

/**
 * The comments on one item ("comment_type" and "guid"), or with "profileComments" the user's own,
 * a page at a time. The user posts one from the action bar, flags another's or
 * deletes an own from a row's context menu. Opened with the "commentBody" just posted, it offers
 * to share it.
 */
public class Comments extends AbstractActivityII implements OnUserActionCommentPost, OnUserActionCommentDelete {

	public static final String TAG = Comments.class.getName();

	/**
	 * Nothing in this class changes parentId, so every request and every post uses "0".
	 */
	protected String commentType, itemId, parentId = "0";
	private boolean profileComments;
	/**
	 * The page asked for next and, once the first answer is in, how many there are (0 before).
	 */
	private int page = 1, pageCount;

	private CommentsListAdapter listAdapter;
	private RelativeLayout progress, emptyView, footerView;
	private MoroButton more;
	private MediaPlayerLayout mediaPlayer;
	private OnCommentClickListener commentClickListener;
	private OnShareClickListener shareClickListener;
	private OnFlagCommentClickListener flagListener;
	private OnDeleteCommentClickListener deleteListener;
	/**
	 * Carries one page from onDataReady to commentsReady; both lock on it so that the hand-over is
	 * not read while it is being filled.
	 */
	private final List<DataRow> pageRows = new ArrayList<DataRow>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_empty_view);
		if (Utils.isEmpty(title)) {
			title = getString(profileComments ? R.string.my_comments : R.string.comments);
		}
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.content));
		super.initBackground();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		emptyView = (RelativeLayout) findViewById(R.id.container);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

		// The listeners take itemId, parentId and commentType now, so those must already be set at
		// this point.
		commentClickListener = new OnCommentClickListener(this, itemId, parentId, commentType, this);
		shareClickListener = new OnShareClickListener(this, itemId);
		// The flag and delete listeners get the comment's id only when run from the context menu.
		flagListener = new OnFlagCommentClickListener(this, "0");
		deleteListener = new OnDeleteCommentClickListener(this, "0", this);

		footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_footer_more, null);
		more = (MoroButton) footerView.findViewById(R.id.footer_button);
		ViewBuilder.button(more, getString(R.string.more), new Runnable() {
			@Override
			public void run() {
				// More does nothing on the last page. Because pageCount stays 0 until a first page
				// with rows arrives, it also does nothing before then.
				if (page < pageCount) {
					page++;
					getComments();
				}
			}
		});
		// The footer stays hidden until commentsReady finds that a further page exists.
		showMoreButton(false);

		listAdapter = new CommentsListAdapter(this, false);
		ListView lv = getListView();
		// The footer is added before ViewBuilder.listView sets the adapter, as older Android
		// versions require. The false makes the footer unselectable.
		lv.addFooterView(footerView, null, false);
		ViewBuilder.listView(lv, listAdapter, null, hasBackgroundImage());
		registerForContextMenu(lv);
		initAdNetwork();
		refresh();

		// A comment just posted elsewhere arrives as "commentBody" and opens the share step
		// straight away.
		String commentBody = extras == null ? null : extras.getString(IntentExtras.get("commentBody"));
		if (!Utils.isEmpty(commentBody)) {
			shareClickListener.execute("comment", commentBody);
		}
	}

	@Override
	protected void processExtras() {
		super.processExtras();
		if (extras != null) {
			commentType = extras.getString(IntentExtras.get("comment_type"));
			itemId = extras.getString(IntentExtras.get("guid"));
			profileComments = extras.getBoolean(IntentExtras.get("profileComments"));
		}
		if (profileComments) {
			// The user's own comments, on whatever they were posted.
			commentType = "user";
			// If no user id is stored, the id is empty.
			itemId = prefMan.getString("userId", "");
		}
	}

	protected ListView getListView() {
		return (ListView) findViewById(android.R.id.list);
	}

	/**
	 * Loads the first page again, past the cache.
	 */
	protected void refresh() {
		// pageCount goes back to 0 so that onDataReady takes the count afresh from the new first
		// page.
		page = 1;
		pageCount = 0;
		getComments();
	}

	private void getComments() {
		emptyView.setVisibility(View.GONE);
		// The large spinner shows only until the first answer; later loads only disable More.
		if (!initialized) {
			progress.setVisibility(View.VISIBLE);
		}
		more.setEnabled(false);
		serviceUrl = confMan.getCommentsUrl(commentType, itemId, parentId, page);
		// getDataType lets a subclass use its own model type with the same URL.
		DataAccess.newInstance().getFreshData(serviceUrl, getDataType(), this);
	}

	/**
	 * The data type under which DataAccess builds the comments model.
	 */
	protected String getDataType() {
		return "Comments";
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The user's own list offers no post option, only refresh.
		if (!profileComments) {
			menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.comment), MenuHelper.getResId("ab_comment_icon"), commentClickListener));
		}
		menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.refresh), MenuHelper.getResId("ab_refresh_icon"), new MoroActionListener(this) {
			@Override
			protected void execute() {
				refresh();
			}
		}));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		DataRow comment = (DataRow) listAdapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		// The same ids as on the wall: 5 deletes the user's own comment, 4 flags another's.
		if (prefMan.getString("userId", "").equals(comment.getValue(R.string.K_USER_ID))) {
			menu.add(0, 5, 5, getString(R.string.delete));
		} else {
			menu.add(0, 4, 4, getString(R.string.flag));
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		DataRow comment = (DataRow) listAdapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		switch (item.getItemId()) {
			case 4:
				// Both use the comment's "id". Delete reports back through
				// onCommentDeletedSuccessfully, because this screen is its callback.
				flagListener.execute(comment.getValue(R.string.K_ID));
				return true;
			case 5:
				deleteListener.execute(comment.getValue(R.string.K_ID));
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The picture and sign-in steps of posting a comment, as on the wall.
		switch (requestCode) {
			case 117:
				// Code 117 returns with the picture at the listener's captured URI, and 118 with a
				// picked one in data.getData().
				Uri capturedImageURI = commentClickListener.getCapturedImageURI();
				if (resultCode == RESULT_OK && capturedImageURI != null) {
					commentClickListener.setUploadPictureUri(Strings.getRealPathFromURI(capturedImageURI, this));
				}
				// The post resumes even on cancel, and then goes on without a picture.
				commentClickListener.execute();
				break;
			case 118:
				if (resultCode == RESULT_OK && data != null && data.getData() != null) {
					commentClickListener.setUploadPictureUri(Strings.getRealPathFromURI(data.getData(), this));
				}
				commentClickListener.execute();
				break;
			case 207:
				// Code 207 retries the post only if the user is now logged in.
				if (Utils.isLoggedIn()) {
					commentClickListener.execute();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onCommentPostedSuccessfully(final String comment) {
		// Offers to share the posted text, then reloads from page 1.
		shareClickListener.execute("comment", comment);
		refresh();
	}

	@Override
	public void onCommentDeletedSuccessfully() {
		refresh();
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_WALL_BG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
		listAdapter.destroy();
	}

	@Override
	public void onDataReady(final Object data) {
		CommentsModel model = (CommentsModel) data;
		synchronized (pageRows) {
			pageRows.clear();
			pageRows.addAll(model.getData());
			// The count is taken once per refresh, from the first answer that has rows.
			if (pageCount == 0 && !pageRows.isEmpty()) {
				// As on the wall: a page holds one row more than it shows while more follow.
				pageCount = model.getPageCount();
			}
			if (page < pageCount && !pageRows.isEmpty()) {
				// For example, with pageCount 3, pages 1 and 2 drop their last row, and page 3
				// keeps all its rows.
				pageRows.remove(pageRows.size() - 1);
			}
		}
		handler.post(commentsReady);
	}

	@Override
	public void onDataError(final Exception e) {
		// DataAccess reports an empty page as an error too.
		handler.post(commentsReady);
	}

	private final Runnable commentsReady = new Runnable() {
		@Override
		public void run() {
			synchronized (pageRows) {
				// Page 1 replaces the rows, a later page is added to them.
				listAdapter.setComments(pageRows, page);
				pageRows.clear();
			}
			progress.setVisibility(View.GONE);
			// More is enabled again after any answer, including an error.
			more.setEnabled(true);
			showMoreButton(page < pageCount);
			if (listAdapter.getCount() == 0) {
				showEmptyView();
			}
			requestAd();
			// From now on getComments no longer shows the large spinner.
			initialized = true;
		}
	};

	private void showMoreButton(final boolean show) {
		footerView.setVisibility(show ? View.VISIBLE : View.GONE);
		more.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void showEmptyView() {
		int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
		TextView titleView = (TextView) findViewById(R.id.title);
		// The empty view's title always reads "comments", even for the user's own list.
		titleView.setText(getString(R.string.comments));
		titleView.setTextColor(altColor);
		((TextView) findViewById(R.id.body)).setText("");
		((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.ab_comment_icon_light);
		MoroButton btn = (MoroButton) findViewById(R.id.btn);
		// The user's own list gets no post button, matching its action bar.
		if (profileComments) {
			btn.setVisibility(View.GONE);
		} else {
			ViewBuilder.button(btn, getString(R.string.post_comment), commentClickListener);
			btn.setVisibility(View.VISIBLE);
		}
		emptyView.setVisibility(View.VISIBLE);
	}
}
