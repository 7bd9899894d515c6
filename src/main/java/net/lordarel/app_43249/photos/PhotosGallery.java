/*
 * Shows one photo per page in a Gallery. onCreate reads guid, initiator and showId from the
 * extras, getPhotos picks the feed url, and DataAccess loads it. onDataReady turns the model into
 * rows; on the handler it makes them both photos and the adapter's items, so every gallery
 * position indexes photos directly. It then selects the page whose guid matches. The selection
 * sets the caption, the comments menu acts on the selected photo if it is unlocked, and a tap on a
 * locked photo goes to the adapter. A result code of 127 refreshes the lock states.
 */
package net.lordarel.app_43249.photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.fanwall.Comments;
import net.lordarel.app_43249.tour.TourPhotosModel;
import net.lordarel.constants.CommentTypes;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractGalleryActivity;
import net.lordarel.helpers.Keys;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.PhotosHelper;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.DataRow;
import net.lordarel.models.MoroMenuItem;
import net.lordarel.useractions.MoroActionListener;

/**
 * Photos full size, one a page, opened at the photo ("guid") picked in Photos. It loads the same
 * photos Photos shows: a show's ("initiator" TourPhotos, "showId"), the photocards gallery's or the
 * category's. A locked photo shows dimmed with a lock, and a tap on it opens ContentUnlock.
 */
@SuppressWarnings("deprecation")
public class PhotosGallery extends AbstractGalleryActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	public static final String TAG = PhotosGallery.class.getName();

	private Gallery gallery;
	private TextView caption;
	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;
	/**
	 * Shared with the adapter, so lock checks here and in the pages give the same answer.
	 */
	private PhotosHelper helper = new PhotosHelper();
	private String guid, initiator, showId;
	private List<DataRow> photos = new ArrayList<DataRow>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_gallery);
		// title is inherited. Without one the screen is titled with the photos string.
		title = Utils.isEmpty(title) ? getString(R.string.photos) : title;
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		caption = (TextView) findViewById(R.id.caption);
		galleryAdapter = new PhotosGalleryAdapter(this, helper);
		// Pages load the K_FULLSIZE image and fit it whole inside the page.
		galleryAdapter.setImageUrlKey(Keys.get(R.string.K_FULLSIZE));
		galleryAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(this);
		gallery.setOnItemClickListener(this);
		// Without extras the three ids stay null, the category's photos load, and the first page
		// is selected.
		if (extras != null) {
			guid = extras.getString(IntentExtras.get("guid"));
			initiator = extras.getString(IntentExtras.get("initiator"));
			showId = extras.getString(IntentExtras.get("showId"));
		}
		getPhotos();
	}

	/**
	 * The feed as Photos chooses it.
	 */
	private void getPhotos() {
		progress.setVisibility(View.VISIBLE);
		// The type goes to DataAccess with the url. onDataReady accepts either a TourPhotosModel
		// or a PhotosModel.
		String type = "Photos";
		if (Utils.isEqual(initiator, "TourPhotos")) {
			serviceUrl = confMan.getTourPhotosUrl(showId);
			type = "TourPhotos";
		} else if (Utils.isEqual(initiator, "PhotocardsGallery")) {
			// Photocards use the "Photos" type, like the category feed.
			serviceUrl = confMan.getPhotocardsGalleryUrl(categoryId);
		} else {
			serviceUrl = confMan.getPhotosUrl(categoryId);
		}
		DataAccess.newInstance().getData(serviceUrl, type, this);
	}

	private DataRow currentPhoto() {
		int position = gallery.getSelectedItemPosition();
		// getSelectedItemPosition returns -1 while nothing is selected, for example before data
		// arrives. This yields null then, and also for a position past the list.
		return position < 0 || position >= photos.size() ? null : photos.get(position);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.comments), MenuHelper.getResId("ab_comment_icon"), new MoroActionListener(this) {
			@Override
			protected void execute() {
				DataRow photo = currentPhoto();
				// With no selection, or a locked photo, the menu item does nothing.
				if (photo != null && !helper.isLocked(photo)) {
					Intent intent = new Intent(context, Comments.class);
					// Show photos and category photos use different comment types. The guid tells
					// Comments which photo to open.
					intent.putExtra(IntentExtras.get("comment_type"), Utils.isEqual(initiator, "TourPhotos") ? CommentTypes.SHOW_PHOTOS : CommentTypes.PHOTOS);
					intent.putExtra(IntentExtras.get("guid"), photo.getValue(R.string.K_GUID));
					startActivity(intent);
				}
			}
		}));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		galleryAdapter.setCurrentView(view);
		// A locked photo's caption was replaced by the locked text when its page was made.
		ViewBuilder.bodyText(caption, photos.get(position).getValue(R.string.K_CAPTION));
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// A tap on an unlocked photo does nothing.
		DataRow photo = photos.get(position);
		if (helper.isLocked(photo)) {
			((PhotosGalleryAdapter) galleryAdapter).handleLockedItem(photo);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 127: ContentUnlock found the photo unlocked, so the pages show the lock states again.
		if (resultCode == 127) {
			// The helper is refreshed before the adapter is notified, so the rebuilt pages read
			// the new lock states.
			helper.refreshContentManager();
			galleryAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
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
	}

	@Override
	public void onDataReady(final Object data) {
		// The rows are taken out of the model on the calling thread. A model of any other type
		// fails this cast.
		final List<DataRow> rows = data instanceof TourPhotosModel ? ((TourPhotosModel) data).getData() : ((PhotosModel) data).getData();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The list is swapped only on the handler's thread, so the gallery callbacks never
				// see one list in photos and another in the adapter.
				photos = rows;
				galleryAdapter.setItems(photos);
				int position = 0;
				// The loop does not stop at a match, so with repeated guids the last one wins:
				// matches at 2 and 5 select 5. With no match, page 0 is selected.
				for (int i = 0; i < photos.size(); i++) {
					if (Utils.isEqual(photos.get(i).getValue(R.string.K_GUID), guid)) {
						position = i;
					}
				}
				// Selecting a page triggers onItemSelected, which fills the caption.
				gallery.setSelection(position);
				progress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onDataError(final Exception e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// photos stays as it was, empty on first load, so the gallery shows nothing.
				progress.setVisibility(View.GONE);
			}
		});
	}
}
