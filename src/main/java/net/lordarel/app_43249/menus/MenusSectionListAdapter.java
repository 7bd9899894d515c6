/*
 * Binds menu-section rows to list-row views and opens an item's detail screen when a row is
 * tapped. getView reuses row views through a ViewHolder kept in the view tag. It fills the title,
 * an optional caption and a currency-prefixed price from the row's DataRow, and loads the
 * thumbnail through a BitmapManager owned by the adapter. Each DataRow records whether its
 * thumbnail has loaded once, so recycled views show the progress indicator only for rows still
 * waiting. onItemClick goes through showPreview, which passes the row's guid and name to
 * MenusItemDetail.
 */
package net.lordarel.app_43249.menus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.ThreadedImageView;

class MenusSectionListAdapter extends AbstractListAdapter {
    static final String TAG = MenusSectionListAdapter.class.getName();
    
    //
    // MenusSectionListAdapter(Activity)
    //
    MenusSectionListAdapter(Activity activityArg) {
        super(activityArg);
        // Each adapter builds its own BitmapManager, labelled with the class's simple name, and
        // every thumbnail load in getView goes through it.
        this.bitmapMgr = new BitmapManager(getClass().getSimpleName());
    }

    //
    // View getView(int, View, ViewGroup)
    //
    public View getView(int position, View convertView, ViewGroup parent) {
        DataRow item = this.items.get(position);
        // The flag is a string stored on the row itself, so it survives view recycling; it is set
        // to "true" only after a successful load below.
        boolean avatarRetrieved = Utils.isTrue(item.getValue("avatarRetrieved"));
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.menus_section_row, parent, false);
            holder            = new ViewHolder();
            holder.title      = (TextView)convertView.findViewById(R.id.title);
            holder.subtitle   = (TextView)convertView.findViewById(R.id.subtitle);
            holder.price      = (TextView)convertView.findViewById(R.id.price);
            holder.image      = (ThreadedImageView)convertView.findViewById(R.id.image);
            holder.image.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            // Only recycled views need resetting: a reused view may still show another row's
            // bitmap, so for rows not yet loaded the image is hidden and the spinner shown until
            // imageFinished runs.
            if (!avatarRetrieved) {
                holder.image.setImageVisible(View.INVISIBLE);
                holder.image.setProgressVisibility(View.VISIBLE);
            }
        }
        
        String url = item.getValue(MenusSectionModel.THUMBNAIL);
        if (!Utils.isEmpty(url)) {
            holder.image.setVisibility(View.VISIBLE);
            final BitmapManager.Parameters params = new BitmapManager.Parameters(url, holder.image.getImageView());
            params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
            params.scaleType = ImageView.ScaleType.CENTER_CROP;
            // The callback captures holder and item; a failed load swaps in default_image, and the
            // first successful load marks the row so later binds skip the spinner.
            params.imageFinished = new Runnable() {
                public void run() {
                    holder.image.setProgressVisibility(View.INVISIBLE);
                    if (!params.success) {
                        holder.image.getImageView().setImageResource(R.drawable.default_image);
                    } else if (!avatarRetrieved) {
                        item.addValue("avatarRetrieved", "true");
                    }
                }
            };
            this.bitmapMgr.loadBitmap(params);
        } else {
            // Rows without a thumbnail collapse the image slot instead of leaving an empty gap.
            holder.image.setVisibility(View.GONE);
        }
        
        ViewBuilder.titleText(holder.title, item.getValue(MenusSectionModel.NAME));
        
        String caption = item.getValue(MenusSectionModel.CAPTION);
        if (!Utils.isEmpty(caption)) {
            ViewBuilder.infoText(holder.subtitle, caption, false);
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        
        String price = item.getValue(MenusSectionModel.PRICE);
        if (!Utils.isEmpty(price)) {
            // Currency and price go to Strings.build in that order, and only when a price exists;
            // an empty price still reaches infoText, so the price view is always bound and bolded.
            price = Strings.build(new String[]{item.getValue(MenusSectionModel.CURRENCY), price});
        }
        ViewBuilder.infoText(holder.price, price, false);
        holder.price.setTypeface(Typeface.DEFAULT_BOLD);
        
        return ViewBuilder.listViewRow(convertView, position);
    }

    //
    // void onItemClick(AdapterView<?>, View, int, long)
    //
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        showPreview(position);
    }

    //
    // void showPreview(int)
    //
    private void showPreview(int position) {
        DataRow item = this.items.get(position);
        String guid = item.getValue(MenusSectionModel.GUID);
        // Rows with no guid have no detail screen, so tapping them does nothing.
        if (!Utils.isEmpty(guid)) {
            Intent intent = new Intent(App.get(), MenusItemDetail.class);
            intent.putExtra(IntentExtras.get("guid"), guid);
            intent.putExtra(IntentExtras.get("title"), item.getValue(MenusSectionModel.NAME));
            activity.startActivity(intent);
        }
    }
    
    //
    // ViewHolder
    //
    private static class ViewHolder {
        ThreadedImageView image;
        TextView title;
        TextView subtitle;
        TextView price;
    }
}
