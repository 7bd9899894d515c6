/*
 * Shows an image for a URL or path, taking it from SonicCache when cached and otherwise showing an
 * optional placeholder until the cache calls back. configure records the URL and the placeholder,
 * then asks the cache for a file and passes this view as the callback. Callbacks are matched
 * against the latest configured URL, so a late result for an older URL is ignored.
 */
package com.cyberen.sdk.ui.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.ui.internal.cache.CacheCallback;
import com.cyberen.sdk.ui.internal.cache.SonicCache;

import java.io.File;

public class SonicCacheImageView extends ImageView implements CacheCallback {
    private static final String TAG = "SonicCacheImageView";
    private final Context mContext;
    private String mURL;
    private int mPlaceholderResourceId;
    
    public SonicCacheImageView(Context context) {
        super(context);
        mContext = context;
    }

    public SonicCacheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SonicCacheImageView(Context aContext, AttributeSet attrs, int defStyle) {
        super(aContext, attrs, defStyle);
        mContext = aContext;
    }
    
    public void configure(String url, int placeholderResourceId, Context aContext) {
        Log.i(TAG, "configuring CacheImageview url/path = " + url);
        // Null, empty, or any URL containing the text "null" clears the image and stores that URL.
        if ( url != null && !url.contains("null") && url.length()!=0) {
        	// Reconfiguring with the URL already shown does nothing, so no cache lookup or image
        	// reload happens.
        	if ( url == null || mURL == null || !mURL.equals(url)) {
        		mURL = url;
        		mPlaceholderResourceId = placeholderResourceId;

        		File file = SonicCache.get().getCacheFile(mURL, this);
        		// Cache hit: the bitmap is decoded and shown right away. If decoding fails, the
        		// code falls through to the placeholder.
        		if (file != null && file.exists()) {
        			Drawable d = BitmapDrawable.createFromPath(file.getAbsolutePath());
        			if (d != null) {
        				setImageDrawable(d);
        				return;
        			}
        		} 
        		//Still have a place holder
        		if (mPlaceholderResourceId != 0) {
        			setImageResource(mPlaceholderResourceId);
        		}		
        	}
        } else {
        	setImageBitmap(null);
			mURL = url;
        }
    }

    /**
     * Called when a file becomes available for this particular URL
     */
    @Override
    public void onFileAvailable(String url, File file) {
        // Views are reused, so a download may finish after the URL has changed; only the current
        // URL is applied.
        if (!url.equals(mURL)) {
            Log.d(TAG, "Sent a notification for an image i don't care about: " + url);
            return;
        }

        Drawable d = BitmapDrawable.createFromPath(file.getAbsolutePath());
        if (d != null) {
            setImageDrawable(d);
        } else if ( mPlaceholderResourceId != 0){
            setImageResource(mPlaceholderResourceId);
        }
    }

    @Override
    public void onFileFailed(String url, String aMessage, Exception e) {
        // The placeholder or previous image stays in place; failures are only logged.
        Log.e(TAG, "Failed to download file: " + url);
        
    }

}
