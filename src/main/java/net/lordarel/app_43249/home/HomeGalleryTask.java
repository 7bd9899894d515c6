/*
 * Loads the home gallery feed, keeps its photos and modal row, then chooses and starts a display
 * strategy on the main looper. The request goes through DataAccess under the "Home" key, and the
 * listener treats the result as a HomeModel. When the feed has a modal row that hasn't been
 * viewed, its image is cached first and an action modal dialog shows 3000 ms later.
 */
package net.lordarel.app_43249.home;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.Keys;
import net.lordarel.models.DataRow;

class HomeGalleryTask extends HomeTaskAbstract {
	
	static final String TAG = HomeGalleryTask.class.getName();
	
	private DataRow actionModalRow;
	
	private List<DataRow> homePhotos = new ArrayList<DataRow>();
	
	HomeGalleryTask(AbstractActivityII activity) {
		super(activity);
	}
	
	@Override
	public void execute() {
		
		Log.i(TAG, String.format("Retrieving home gallery..."));
		
		DataAccess.newInstance().getData(confMan.getHomePicturesUrl(), "Home", new OnGalleryDataReadyListener());
	}
	
	private class OnGalleryDataReadyListener extends OnDataReadyAdapter {

		@Override
		public void onDataReady(Object data) {
			
			HomeModel dataModel = (HomeModel) data;
			ImageAccess images = ImageAccess.get(); 
			
			homePhotos.clear();
			homePhotos.addAll(dataModel.getData());
			actionModalRow = dataModel.getModalDataRow();
			
			// The modal shows only if its id isn't recorded as viewed. A missing image is fetched
			// first, and the dialog waits for that fetch's callback.
			if(actionModalRow != null && !ContentManager.newInstance().hasBeenViewed(actionModalRow.getValue(R.string.K_ID))) {
				
				String url = actionModalRow.getValue(R.string.K_ONE_X);
				if(ImageAccess.exists(url)) {
					processActionModal();
				} else {
					images.put(url, true, new Runnable() {
						@Override
						public void run() {
							processActionModal();
						}
					});
				}
			}
			
			String goldenTicketId = dataModel.getGoldenTicketId();
			// Stored as given, even when the feed carries no golden ticket id.
			prefMan.setString("golden_ticket", goldenTicketId);
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					initHomeStrategy();
				}
			});
		}
		
		@Override
		public void onDataError(Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	private void initHomeStrategy() {
		
		int size = homePhotos.size();
		
		if(size > 0) {

			IHomeStrategy homeStrategy;
			String style = confMan.getValue(R.string.K_HOME_VIEW_STYLE, "default");

			// An empty feed starts no strategy. Example: style "coverflow" with four photos on a
			// non-core build fails both checks below and falls back to the infinite gallery, and
			// any style with a single photo uses it too. The slideshow check is case-sensitive,
			// unlike the others.
			if(style.equalsIgnoreCase("default") || size == 1) {

				homeStrategy = new InfiniteGalleryStrategy(activity, homePhotos);

			} else {

				if(style.equalsIgnoreCase("coverflow") && confMan.isCore()) {

					homeStrategy = new CoverFlowStrategy(activity, homePhotos);

				} else if(style.equals(Keys.get(R.string.K_SLIDESHOW))) {

					homeStrategy = new SlideShowStrategy(activity, homePhotos);

				} else {

					homeStrategy = new InfiniteGalleryStrategy(activity, homePhotos);
				}
			}

			homeStrategy.init();
		}
	}	
	
	private void processActionModal() {
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				ActionModalDialog actionModal = new ActionModalDialog(activity, R.style.MoroActionModalDialogStyle);
				actionModal.init(actionModalRow);
				actionModal.show();
			}
		}, 3000);	
	}
}
