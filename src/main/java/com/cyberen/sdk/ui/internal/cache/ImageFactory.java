/*
 * Decodes image files into bitmaps, shrinking large images by a power of two so their longer side
 * ends up near a limit. It reads the image bounds first and only then decodes pixels at the chosen
 * sample size. Any exception is printed and null is returned.
 */
package com.cyberen.sdk.ui.internal.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyberen.sdk.core.internal.util.Log;

public class ImageFactory {

	private static final String TAG = "ImageFactory";
	/**
	 * The limit used by createFromPath.
	 */
	private static final int IMAGE_MAX_SIZE = 720;
	
	public static Bitmap createCustomSizeFromPath(String path, int size) {
		Bitmap image = null;
	    try {
	    	Log.i(TAG, "max size="+size);
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        // In this first pass, decodeFile only fills outWidth and outHeight and allocates no
	        // pixels. For an unreadable file those stay negative, so the scale remains 1.
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(path, o);

	        int scale = 1;
	        // The exponent is rounded, not rounded up, so the result can exceed the limit. With a
	        // limit of 720 and a 3000-pixel side, 720/3000 = 0.24 and log(0.24)/log(0.5) ≈ 2.06,
	        // which gives scale 4 and a 750-pixel side. With a 1000-pixel side the exponent is ≈
	        // 0.47, which rounds to 0, so the image is decoded at full size.
	        if (o.outHeight > size || o.outWidth > size) {
	            scale = (int) Math.pow(2, (int) Math.round(Math.log(size / 
	               (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
	         }
	        o.inSampleSize = scale;

	        // This flag must be cleared, or the second decode would again return only bounds and
	        // no bitmap.
	        o.inJustDecodeBounds = false;
	        image = BitmapFactory.decodeFile(path, o);

	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return image;
		
	}
	
	/**
	 * Works like createCustomSizeFromPath, with the limit fixed at IMAGE_MAX_SIZE.
	 */
	public static Bitmap createFromPath(String path) {
		Bitmap image = null;
	    try {
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(path, o);

	        int scale = 1;
	        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
	            scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / 
	               (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
	         }
	        o.inSampleSize = scale;

	        o.inJustDecodeBounds = false;
	        image = BitmapFactory.decodeFile(path, o);

	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return image;
		
	}
}
