/*
 * Adds an item to the user's favorites on the server and remembers locally that it did. execute
 * checks the network and a boolean preference keyed by controller and item id, and calls
 * saveFavorite only when the flag is unset. saveFavorite posts the item's guid and controller on a
 * worker thread. On a non-null response it posts saved to the handler, which sets the flag,
 * recolors the menu icon and shows a toast, and it passes the response to the optional callback.
 * createDialog builds a confirmation dialog that leads to the same save.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import net.lordarel.config.ConfigManager;
import net.lordarel.config.ThemeManager;
import net.lordarel.helpers.App;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnFavoriteClickListener extends MoroActionListener {
    private static final int DIALOG_CONFIRM_SAVE_FAVORITE = 1;
    public static final String TAG = OnFavoriteClickListener.class.getName();

    private String itemId;
    private String controller;
    /**
     * Preference key built from controller and item id; for example, controller "video" and item
     * "42" give "favortie_video_42". Every place that changes itemId rebuilds it.
     */
    private String favKey;
    private MenuItem menuItem;

    public OnFavoriteClickListener(Activity activity, String itemId, String controller) {
        this(activity, itemId, controller, null);
    }

    public OnFavoriteClickListener(Activity activity, String itemId, String controller, OnUserActionFavorite callback) {
        super(activity);
        this.callback = callback;
        this.itemId = itemId;
        this.controller = controller;
        favKey = Strings.build("favortie","_",controller,"_",itemId);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Remembers the tapped menu item so saved can recolor its icon.
        menuItem = item;
        return super.onMenuItemClick(item);
    }

    public void execute(String _itemId)
    {
        itemId = _itemId;
        favKey = Strings.build("favortie","_",controller,"_",itemId);
        execute();
    }

    @Override
    public void execute()
    {
        if(!Utils.isNetworkUp())
        {
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
            return;
        }

        // A set flag means this item was already saved from this device, so no request is sent.
        if(prefMan.getBoolean(favKey))
        {
            MoroToast.makeText(R.string.item_already_in_favorites, Toast.LENGTH_SHORT);
            return;
        }
        saveFavorite();
    }

    /**
     * Only DIALOG_CONFIRM_SAVE_FAVORITE builds a dialog; any other id registers and returns null.
     */
    public Dialog createDialog(int id) {

        AlertDialog dialog = null;

        switch (id) {
        case DIALOG_CONFIRM_SAVE_FAVORITE:
            dialog = new AlertDialog.Builder(activity).setIcon(R.drawable.icon)
                    .setTitle(R.string.save_favorite_dialog_title)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog_,
                                        int whichButton) {
                                    dismissDialog(DIALOG_CONFIRM_SAVE_FAVORITE);
                                    saveFavorite();
                                }
                            })
                    .setNegativeButton(R.string.no_thanks,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog_,
                                        int whichButton) {
                                    dismissDialog(DIALOG_CONFIRM_SAVE_FAVORITE);
                                }
                            })
                    .setMessage(App.get().getString(R.string.save_favorite_dialog_text))
                    .create();
            break;

        default:
        }
        dialogs.put(id, dialog);
        return dialog;
    }

    /**
     * Runs on the handler's thread after the request has succeeded; this is the only place the
     * preference flag is set.
     */
    private Runnable saved = new Runnable() {
        public void run() {
            prefMan.setBoolean(favKey, true);
            if(menuItem != null) menuItem.setIcon(ThemeManager.FACTORY.newColoredBitmap(MenuHelper.getResId("ab_favorite_icon"), R.string.K_ALT_TEXT_COLOR));
            MoroToast.makeText(R.string.favorite_added, Toast.LENGTH_SHORT, 215132);
        }
    };

    /**
     * Rebuilds favKey as well, so the duplicate check follows the new item.
     */
    public void setItemId(String id)
    {
        itemId = id;
        favKey = Strings.build("favortie","_",controller,"_",itemId);
    }

    private void saveFavorite() {
        ThreadFactory.newThread(new Runnable() {

            @Override
            public void run() {
                // The item id goes both into the URL and into the guid field.
                String dataSource = ConfigManager.get().getFavoritesUrl("add", itemId);
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("guid", itemId));
                params.add(new BasicNameValuePair("controller", controller));
                HttpClient httpClient = HttpClient.get();
                String response = httpClient.postRequest(dataSource, params);
                // A failed request (null) marks nothing, so the item can be saved on a later try.
                if(response == null)
                {
                    MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, 215132);
                    return;
                }
                handler.post(saved);
                // Runs on the worker thread, not the handler's, and may run before saved does.
                if(callback != null) ((OnUserActionFavorite)callback).onFavoriteSuccess(response);
            }
        }, Strings.build(TAG, "->", "saveFavorite()")).start();
    }

}
