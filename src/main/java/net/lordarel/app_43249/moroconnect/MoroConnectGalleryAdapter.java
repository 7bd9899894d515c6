/*
 * Supplies one gallery page per app, each showing that app's icon.
 */
package net.lordarel.app_43249.moroconnect;

import android.app.Activity;

import net.lordarel.app_43249.R;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractGalleryAdapter;
import net.lordarel.helpers.UrlUtils;

class MoroConnectGalleryAdapter extends AbstractGalleryAdapter {
    static final String TAG = MoroConnectGalleryAdapter.class.getName();
    
    MoroConnectGalleryAdapter(Activity activityArg) {
        super(activityArg);
    }

    /* (non-Javadoc)
     * @see net.lordarel.framework.AbstractGalleryAdapter#makeImageView(int)
     */
    protected MoroConnectGalleryImageView makeImageView(int position) {
        MoroConnectGalleryImageView imageView = new MoroConnectGalleryImageView(this.activity);
        // The icon URL is rewritten to request 200 by 200 before loading; scaleType comes from the
        // adapter, which MoroConnectGallery sets to FIT_CENTER.
        String url = items.get(position).getValue(MoroConnectModel.ICON_IMG);
        String iconUrl = UrlUtils.changeDimensions(url, 200, 200);
        BitmapManager.Parameters params = new BitmapManager.Parameters(iconUrl, imageView.getImageView());
        params.scaleType = scaleType;

        // The view is returned after the load is handed to bitmapMgr, which targets its inner
        // image view.
        this.bitmapMgr.loadBitmap(params);
        return imageView;
    }
}
