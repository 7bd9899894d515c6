/*
 * Shows a one-row summary of a show's photos inside a TourDetail activity, with a header that can
 * offer to add a photo. onAttach reads the show id and the age-gate state, onCreateView builds the
 * header, and onActivityCreated puts the header and adapter on the list and starts a possibly
 * cached load through DataAccess. The load answers through onDataReady or onDataError, which store
 * the rows in items and post photosReady or error to handler; only those runnables touch the
 * views. Tapping the summary row opens the Photos activity for the show, or opens dialog 2 when
 * the list is empty.
 */
package net.lordarel.app_43249.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.photos.Photos;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractListFragment;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.MoroButton;
import net.lordarel.views.ProgressView;

public class TourPhotos extends AbstractListFragment implements AdapterView.OnItemClickListener{

	public static final String TAG = TourPhotos.class.getName();
	private String id;
	private List<DataRow> items = new ArrayList<DataRow>();
	private TourPhotosListAdapter listAdapter;
	/**
	 * True when the stored age_gate preference equals "passed" or the user is logged in. It is
	 * computed only in onAttach and decides whether the header gets content, whether the "add
	 * first" hint is shown, and whether the add-photo dialog may open.
	 */
	private boolean ageVerified; 
	/**
	 * Always added to the list as its header view. It only gets the title and button when
	 * ageVerified; otherwise it stays an empty LinearLayout.
	 */
	private LinearLayout header; 
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ageVerified = "passed".equals(prefMan.getString("age_gate")) || Utils.isLoggedIn(); 
		// The show id is used both to build the photos service URL and as the showId extra passed
		// to Photos.
		id = extras.getString(IntentExtras.get("id"));	
		listAdapter = new TourPhotosListAdapter(getActivity());
		// hasBackgroundImage casts the host activity to TourDetail, so this fragment must be
		// attached to a TourDetail.
		listAdapter.setListHasBackground(hasBackgroundImage());
	}

	/**
	 * With isFresh true, DataAccess is asked for fresh data; with false, it may answer from cache.
	 * Either way the result arrives through onDataReady or onDataError, and each path hides the
	 * progress view again.
	 */
	public void getItems(boolean isFresh) {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getTourPhotosUrl(id);
		if (isFresh) {
			DataAccess.newInstance().getFreshData(serviceUrl, "TourPhotos", this, null);
		} else {
			DataAccess.newInstance().getData(serviceUrl, "TourPhotos", this);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view	= inflater.inflate(R.layout.tour_tab_detail, container, false);
		progress=(ProgressView) view.findViewById(R.id.progress_component_large);
		Activity parent = getActivity();
		header = new LinearLayout(getActivity());
		if (ageVerified) {
			int padding = Utils.pix(8);
			header.setPadding(padding, padding, padding, padding);
			TextView headerText = new TextView(parent);
			ViewBuilder.titleText(headerText, getString(R.string.share_photo_from_this_show));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 lets the title take the spare width, which pushes the button to the right
			// end of the row.
			params.weight = 1;
			header.addView(headerText, params);
			MoroButton takePhoto = new MoroButton(parent);
			ViewBuilder.button(takePhoto, getString(R.string.add_a_photo), new TakePhotoButtonRunnable());
			takePhoto.setHeight(Utils.pix(45));
			takePhoto.setMinWidth(Utils.pix(100));
			header.addView(takePhoto);
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv = getListView();
		// The header sits at list position 0 whether or not it has content, so the single caption
		// row is always at position 1.
		lv.addHeaderView(header);
		lv.setHeaderDividersEnabled(true);
		ViewBuilder.listView(lv, listAdapter, this, hasBackgroundImage(), true); //this is OnItemClickListener
		lv.setOnItemClickListener(this);
		getItems(false); //false == get data from the cache if possible 

	}
	
	@Override
	public boolean hasBackgroundImage() {
		TourDetail parent = (TourDetail) getActivity();
		return parent.hasBackgroundImage();
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);

	}

	@Override
	public void onDataReady(Object data) {
		TourPhotosModel dataModel = (TourPhotosModel) data;
		items = dataModel.getData();
		handler.post(photosReady);
	}
	
	private Runnable photosReady = new Runnable() {
		public void run() {
			// The posted runnable can run after the fragment is detached, and getString would then
			// throw; in that case the result is dropped.
			if (isAdded()) {
				ArrayList<DataRow> result = new ArrayList<DataRow>();
				String message;
				// Worked cases: 1 photo gives "1 " plus photo_added; 5 photos give "5 " plus
				// photos_added; 0 photos with ageVerified give "0 " plus photos_added, " - " and
				// add_first.
				if (items.size() == 1) {
					message = getString(R.string.photo_added);
				} else {
					message = getString(R.string.photos_added);
					if (items.size() == 0 && ageVerified) {
						message= Strings.build(new String[] { message, " - ", getString(R.string.add_first) });
					}
				}
				// The adapter always gets exactly one row, keyed by the K_CAPTION string that
				// TourPhotosListAdapter reads back.
				DataRow msg = new DataRow(
						Arrays.asList(new String[] {getString(R.string.K_CAPTION)}), 
						Arrays.asList(new String[] {Strings.build(new String[] {String.valueOf(items.size()), " ", message})}));
				result.add(msg);
				listAdapter.setItems(result);
				progress.setVisibility(View.GONE);
			}
		};
	};

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// Position 1 is the caption row, because the header takes position 0.
		if (position == 1) {
			if (items.size() > 0) {
				Intent intent = new Intent(context, Photos.class);
				intent.putExtra(IntentExtras.get("initiator"), "TourPhotos");
				intent.putExtra(IntentExtras.get("showId"), this.id); 
				getActivity().startActivity(intent);	
			} else if (ageVerified) {
				getActivity().showDialog(2);
			}
		}
	}
	
	private class TakePhotoButtonRunnable implements Runnable {
		@Override
		public void run() {
			// The offline check runs first, so an offline user always gets the toast, whatever
			// ageVerified is.
			if (!Utils.isNetworkUp()) {
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			} else if (ageVerified) {
				getActivity().showDialog(2);
			}
		}
	}
}
