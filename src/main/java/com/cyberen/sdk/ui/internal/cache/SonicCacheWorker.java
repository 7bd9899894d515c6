/*
 * Downloads one URL into a randomly named temporary file in the cache directory. If the URL names
 * a zip archive, the worker unpacks it to the cache's archive path. It then copies the download to
 * the final cache file and reports the outcome to SonicCache, which delivers it to callbacks. The
 * temporary file is deleted whether the download succeeds or fails.
 */
package com.cyberen.sdk.ui.internal.cache;

import com.cyberen.sdk.core.internal.helpers.ZipHelper;
import com.cyberen.sdk.core.internal.util.FileUtility;
import com.cyberen.sdk.core.internal.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class SonicCacheWorker implements Runnable {
	
	private static final String TAG = "SonicCacheWorker";

	private String mURL;
	private File mFile;
	private SonicCache mCache;
	private String mCacheDir;
	private boolean mArchive;
   
   protected SonicCacheWorker(SonicCache sFiles, String sURL, File sFile, String cacheDir) {
		
		mURL = sURL;
		mCache = sFiles;
		mFile = sFile;
		mCacheDir = cacheDir;
		
		// This uses the same ".zip" suffix test that downloadMultiple applies to URL content.
		mArchive = sURL.endsWith(".zip");
	}
	
   @Override
   public void run() {
      
      FileOutputStream fos = null;
      File tempFile = null;
      
      try {
      	// A random name keeps concurrent workers apart, and the final path stays absent until the
      	// download is complete.
      	tempFile = new File(mCacheDir + File.separator + ".temp_" + UUID.randomUUID());
      	
      	URL url = new URL(mURL);
      	InputStream inputStream = url.openConnection().getInputStream();
      	
      	byte[] buffer = new byte[8192];
      	int bytesRead = 0;
      	while((bytesRead = inputStream.read(buffer)) > -1) {
      	   // The output file is opened only once the first bytes arrive.
      	   if (fos == null) {
      	      fos = new FileOutputStream(tempFile);
      	   }
      		fos.write(buffer,0,bytesRead);
      	}
      	inputStream.close();
      	fos.close();
      	
      	
      	// Unpacking comes before the copy, so once the final file exists its archive directory is
      	// already filled. A failed unpack throws, so callbacks receive a failure and no final file
      	// is written.
      	if (mArchive) {
      	   String unpackPath = mCache.getCacheArchivePath(mFile);
      	   Log.v(TAG, "Unpacking " + mURL + " to " + unpackPath);
      	   
      	   boolean unpacked = ZipHelper.extractZipFile(tempFile, new File(unpackPath), true, true);
      	   if (!unpacked) {
      	      throw new IOException("Failed to unpack: " + mURL);
      	   }
      	}
      	FileUtility.copyFile(tempFile, mFile);
      	
      	// Both the success and failure paths report back, so the cache always clears the URL's
      	// pending entries.
      	mCache.onWorkerResult(mURL, mFile, true, null);
         
      } catch (Exception e) {
         Log.e(TAG, "Failed to download file for cache url=" + mURL, e);
         mCache.onWorkerResult(mURL, mFile, false, e);
         
      } finally {
         if (fos != null) {
            try { fos.close(); } catch(Exception e) {}
         }
         // The final file is a copy, so deleting the temporary file leaves the cached result in
         // place.
         if (tempFile != null) {
        	 tempFile.delete();
         }
      }
   }
	
	
}
