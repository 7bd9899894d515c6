/*
 * Gallery page view for one app icon: it inflates its own layout into itself and exposes a
 * TouchImageView flagged as sitting inside a gallery.
 */
package net.lordarel.app_43249.moroconnect;

import android.app.Activity;
import android.view.LayoutInflater;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractGalleryImageView;
import net.lordarel.views.TouchImageView;

class MoroConnectGalleryImageView extends AbstractGalleryImageView {
    static final String TAG = MoroConnectGalleryImageView.class.getName();
    
    MoroConnectGalleryImageView(Activity activityArg) {
        super(activityArg);
        // init is called here, so imageView is set before makeImageView asks for it.
        init();
    }
    
    /* (non-Javadoc)
     * @see net.lordarel.framework.AbstractGalleryImageView#init()
     */
    @Override 
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.moro_connect_gallery_image, this);
        this.imageView = (TouchImageView) findViewById(R.id.imageView);
        
        this.imageView.setInGallery(true);
    }
}
