/*
 * Shows the currently active content as list rows. Construction starts a background fetch; when it
 * completes, it replaces the list on the main thread and notifies the view. Until then the count
 * is zero. For each row, getView first offers the row to the client. Otherwise it inflates a
 * layout resolved by resource name, keeps its child views in a holder stored as the view's tag,
 * and then fills colours and text from the content's named fields.
 */
package com.cyberen.sdk.ui.internal.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyberen.sdk.core.Sonic;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.ui.SonicUI;
import com.cyberen.sdk.ui.internal.SonicResources;
import com.cyberen.sdk.ui.internal.SonicUIInternal;
import com.cyberen.sdk.ui.internal.util.ColorUtil;
import com.cyberen.sdk.ui.views.SonicCacheImageView;

import java.util.ArrayList;
import java.util.List;

public class ContentListAdapter extends BaseAdapter {

	private static final String TAG = "ActivationListAdapter";
	
	/**
	 * LAYOUT/VIEW IDENTIFIERS
	 */
	private static final String LAYOUT_LIST_ROW = "sonic_content_list_item_layout";
	private static final String ID_TITLE = "sonic_content_list_title";
	private static final String ID_DESCRIPTION = "sonic_content_list_description";
	private static final String ID_BACKGROUND_IMAGE = "sonic_content_list_background_image";
	private static final String ID_DESCRIPTION_BG = "sonic_content_list_description_bg";
	
	/**
	 * Member vars
	 */
	private List<SonicContent> mContents = new ArrayList<>();
	private Context mContext;
	
	public ContentListAdapter(Context context) {
		super();		
		
		reload();
		mContext = context;
		
	}
	
	

	@Override
	public int getCount() {
		return mContents.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null, and getItemId maps that to 0. A negative position is
		// not checked here and reaches List.get.
		if (position >= getCount()) {
			return null;
		}
		
		return mContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		SonicContent content = (SonicContent)getItem(position);
		return content == null ? 0 : content.getId();
	}
	
	
	
	@Override
	public boolean hasStableIds() {
		// Ids come from SonicContent.getId(), so ids are only stable as long as each content item
		// has its own id.
		return true;
	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SonicContent content = (SonicContent) getItem(position);
		// A client row takes precedence. When the client returns null, or no client is set, the
		// built-in layout below is used.
		if (SonicUI.get().getClient() != null) {
			View cView = SonicUI.get().getClient().getContentNavigatorRowView(convertView, parent, content);
			if (cView != null) {
				convertView = cView;
				return convertView;
			}
		}
		
		SonicResources sonicResources = SonicUIInternal.getInternal().getResources();
		
		sonicResources.confirmResourcesExist(
          LAYOUT_LIST_ROW, 
          ID_TITLE, 
          ID_DESCRIPTION, 
          ID_BACKGROUND_IMAGE
      );

	
		ContentViewHolder holder;
		// Child lookups run only when a row is first inflated. A recycled view carries its holder
		// in the tag, so binding skips findViewById.
		if (convertView == null) {
			convertView = View.inflate(mContext, sonicResources.getResourceLayout(LAYOUT_LIST_ROW), null);
			
			SonicCacheImageView iView = (SonicCacheImageView)convertView.findViewById(sonicResources.getResourceId(ID_BACKGROUND_IMAGE));
			TextView title = (TextView)convertView.findViewById(sonicResources.getResourceId(ID_TITLE));
			TextView desc = (TextView)convertView.findViewById(sonicResources.getResourceId(ID_DESCRIPTION)); 
			View descBg = convertView.findViewById(sonicResources.getResourceId(ID_DESCRIPTION_BG));
			
			holder = new ContentViewHolder();
			holder.titleView = title;
			holder.subTitleView = desc;
			holder.bgImageView = iView;
			holder.subTitleBgView = descBg;

			convertView.setTag(holder);
		} else {
			holder = (ContentViewHolder)convertView.getTag(); 
		}

		String bgImage = content.getField("BG_IMAGE");
		String bgColor = content.getField("BG_COLOR");
		String subTextColor = content.getField("SUBTITLE_TEXT_COLOR");
		String subBgColor = content.getField("SUBTITLE_BG_COLOR");
		String subText = content.getField("SUBTITLE");
		String textColor = content.getField("TITLE_TEXT_COLOR");
		String textBgColor = content.getField("TITLE_BG_COLOR");
		String textText = content.getField("TITLE");
		
		// Each colour field falls back when it is absent or unparsable. The row background falls
		// back to black, the title and subtitle backgrounds to dark grey, and both text colours to
		// white.
		int bgColorInt = ColorUtil.getColorFromCustomString(bgColor, Color.BLACK); 
		int textbgColorInt = ColorUtil.getColorFromCustomString(textBgColor, Color.DKGRAY); 
      int textColorInt = ColorUtil.getColorFromCustomString(textColor, Color.WHITE); 
      int subTextbgColorInt = ColorUtil.getColorFromCustomString(subBgColor, Color.DKGRAY); 
      int subTextColorInt = ColorUtil.getColorFromCustomString(subTextColor, Color.WHITE);
		
      // Every bound property is set on each call, so a recycled row keeps nothing from the content
      // it showed before.
      holder.bgImageView.configure(bgImage, 0 , mContext);	
		convertView.setBackgroundColor(bgColorInt);
		holder.titleView.setBackgroundColor(textbgColorInt);
		holder.titleView.setTextColor(textColorInt);
		holder.titleView.setText(textText);
		holder.subTitleBgView.setBackgroundColor(subTextbgColorInt);
		holder.subTitleView.setTextColor(subTextColorInt);
		holder.subTitleView.setText(subText);
		// The content id is stored in the holder so the item a row shows can be found from its
		// view tag.
		holder.contentID = content.getId();
		
		return convertView;
	}

	/**
	 * Each call starts its own task, and the list is replaced as a whole when a task finishes. If
	 * reloads overlap, the last task to finish decides what is shown.
	 */
	public void reload() {
		FetchContentTask task = new FetchContentTask();
		task.execute();
	}

	/**
	 * The fetch runs off the main thread, while the assignment and notification in onPostExecute
	 * run on it. This is the same thread that reads mContents through the adapter methods.
	 */
	private class FetchContentTask extends AsyncTask<Void, Void, Void> {

		private List<SonicContent> mLoaded;

		@Override
		protected Void doInBackground(Void... params) {
			mLoaded = Sonic.get().getAllActiveContent();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mContents = mLoaded;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds one inflated row's child views and the id of the content last bound to it.
	 */
	public static class ContentViewHolder {
		public SonicCacheImageView bgImageView;
		public TextView titleView;
		public TextView subTitleView;
		public View subTitleBgView;
		public long contentID;
	}
	
}
