/*
 * Keeps a single cache that maps URLs to files in the bundle directory; each file name is the
 * Base64 form of its URL. Missing files are downloaded by SonicCacheWorker tasks on a pool of five
 * threads, with at most one pending worker per URL. Callers register callbacks through
 * getCacheFile. onWorkerResult posts delivery of those callbacks to the main thread and then
 * clears the URL's entries, so a later request can download again. A zip download is also unpacked
 * into a directory named after its cache file.
 */
package com.cyberen.sdk.ui.internal.cache;

import android.os.Handler;
import android.os.Looper;

import com.cyberen.sdk.core.internal.helpers.Base64;
import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.ui.internal.SonicUIInternal;
import com.cyberen.sdk.ui.internal.util.StorageUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SonicCache {
	
	private static final String TAG = "SonicCache";
	
	private static final int MAX_CACHE_WORKERS = 5;
	private static SonicCache gInstance;
	/**
	 * Makes the lookup-then-insert on both maps in getCacheFile atomic. Hashtable on its own only
	 * synchronises single calls.
	 */
	private static final Object lockObject = new Object();
	
	private ExecutorService mExecutor;
	/**
	 * Both maps hold an entry for a URL only while its download is pending.
	 */
	private Map<String,List<CacheCallback>> mCallbackMap = new Hashtable<String,List<CacheCallback>>();
	private Map<String,SonicCacheWorker> mWorkerMap = new Hashtable<String, SonicCacheWorker>();
	private Handler mMainHandler;
	private String mCacheDir;
	
	private SonicCache() {
		Log.d(TAG, "SonicCache() ");
		
		// Posting through this handler makes callbacks run on the main thread, whichever worker
		// thread finishes.
		mMainHandler = new Handler(Looper.getMainLooper());
		
		mExecutor = Executors.newFixedThreadPool(MAX_CACHE_WORKERS);
		
		 // If the directory lookup fails, mCacheDir stays null, and later path building in this
		 // class fails.
		 try {
	         mCacheDir = StorageUtil.getBundleDirectory(SonicUIInternal.getInternal().getContext());
		} catch (StorageUtil.StorageException e) {
	         Log.e(TAG,"Error occured while getting bundle directory");
		}
	}
	
	/**
	 * Creates the instance lazily. After shutdown clears it, the next call builds a new cache with
	 * a new thread pool.
	 */
	public static SonicCache get() {
		if (gInstance == null) {
			synchronized (SonicCache.class) {
				if (gInstance == null) {
					gInstance = new SonicCache();
				}
			}
		}
		
		return gInstance;
	}

/**
 * Uses the same path rule as getCacheFile, and creates the directory as a side effect. A pending
 * download counts as absent.
 */
public boolean cacheFileExists(String url) {
      
   //Make sure cache dir is created
   File baseDir = new File(mCacheDir);
   if (!baseDir.exists()) {
       if (!baseDir.mkdirs()) {
           throw new RuntimeException("Failed to create cache directory");
       }
   }

   // The encoded URL is the file name in both this method and getCacheFile, so the two always
   // agree on where a URL is stored.
   String encurl = Base64.encodeString(url);
   File cacheFile =  new File( baseDir.getAbsolutePath()+File.separator+encurl);
   
   Log.d(TAG,"Checking for cache file " + cacheFile.toString());
   
   return cacheFile.exists();
}

/**
 * Prefetches without callbacks. URL content is queued only when it ends in ".zip", video content
 * is queued for any URL, and a background image is queued when it starts with "http", which also
 * matches "https".
 */
public void downloadMultiple(List<SonicContent> contentList) {

      for (SonicContent scnt : contentList) {
          String url = null;
          if ("URL_CONTENT".equals(scnt.getTypeAlias())) {
              String curl = scnt.getField("URL");

              // Only zip archives of URL content are cached
              url = (curl != null && curl.endsWith(".zip")) ? curl : null;
          } else if ("VIDEO_CONTENT".equals(scnt.getTypeAlias())) {
              url = scnt.getField("URL");
          }
          
         if (url != null) getCacheFile(url, null);
        
          
          
          url = scnt.getField("BG_IMAGE");
          if (url != null && url.startsWith("http")) {
              getCacheFile(url, null);
          }
      }      
      
   }

public String getCacheArchivePath(File file) {
      return getCacheArchivePath(file.getAbsolutePath());
   }
   
   /**
    * For example, "/cache/abc" becomes "/cache/abc.unpack/". SonicCacheWorker unpacks archives
    * into this path.
    */
   public String getCacheArchivePath(String filepath) {
      return filepath + ".unpack/";
   }

   
/**
 * Returns the cached file if it exists. Otherwise it queues a download and returns null, and the
 * result reaches the callback later. The callback is never called when the file already exists, so
 * callers must also use the return value.
 */
public File getCacheFile(String url, CacheCallback callback) {
      
      Log.v(TAG,"getCacheFile()  url="+url);
         
      File finalFile = null;
      
      try {
         //Make sure cache dir is created
         File baseDir = new File(mCacheDir);
         if (!baseDir.exists()) {
            if (!baseDir.mkdirs()) {
               throw new RuntimeException("Failed to create cache directory");
            }
         }
         
         String encurl = Base64.encodeString(url);
         finalFile =  new File( baseDir.getAbsolutePath()+File.separator+encurl);
      } catch (Exception e    ) {
         Log.e(TAG,"error downloading file ");
         return finalFile;
      }
      
      
      try {
         //Check if cached file exists
         Log.d(TAG,"Loading file from cache " + finalFile.toString());
         
         
         // The worker writes to a temporary file and creates this path only in its final copy,
         // after any unpacking.
         if (!finalFile.exists()) {
            
            Log.d(TAG,"File doesnt exist yet");
            
            //Not yet available, register the callback if one was given
            synchronized(lockObject) {
               //First look if download is pending regardless of callback, no need to queue
               List<CacheCallback> callbacks = mCallbackMap.get(url);
               // The list is created even without a callback, so onWorkerResult always finds one
               // for a pending URL.
               if (callbacks == null) {
                  callbacks = new LinkedList<CacheCallback>();
                  mCallbackMap.put(url, callbacks);
               }
               
               if (callback != null) {
                  callbacks.add(callback);
               }
               
               //Check if there is already a worker.. if so, dont queue another
               SonicCacheWorker worker = mWorkerMap.get(url);
               // Later callers for a URL that is already pending only add their callback and do
               // not start a second download.
               if (worker == null) {
                  worker = new SonicCacheWorker(this,url,finalFile,mCacheDir);
                  mWorkerMap.put(url,worker);
                  mExecutor.execute(worker);
               }
            }
            
            // Null tells the caller the file is not ready yet.
            finalFile = null;
         } else {
            Log.d(TAG,"File already in system, delivering exists at " + finalFile.toString());
			
				
         }
      } catch (Exception e) {
         Log.e(TAG,"error downloading file ");
      }
      return finalFile;
   }
   
   /**
    * Called on the worker's thread. Callbacks are delivered, and both map entries removed, in one
    * main-thread task, so a failed URL can be requested again afterwards.
    */
   public void onWorkerResult(final String url, final File file, final boolean success, final Exception e) {
      Log.d(TAG,"onWorkerResult() : " + url + " - " + file.getAbsolutePath());
      mMainHandler.post(new Runnable() {
         @Override
         public void run() {
            
            List<CacheCallback> callbacks = mCallbackMap.get(url);
            for (CacheCallback callback : callbacks) {
               if (success) {
                  callback.onFileAvailable(url, file);
               } else {
                  callback.onFileFailed(url, e.getMessage(), e);
               }
            }
            mCallbackMap.remove(url);
            mWorkerMap.remove(url);
         }
      });
   }

	/**
	 * Clears the singleton only if it is still this instance. The pool stops accepting workers,
	 * and this call waits up to 60 seconds for running downloads.
	 */
	public void shutdown() {
		Log.d(TAG, "shutdown() ");
		try {
			synchronized (SonicCache.class) {
				if (gInstance == this) gInstance = null;
			}
			if (mExecutor != null) {
				mExecutor.shutdown();
				mExecutor.awaitTermination(60, TimeUnit.SECONDS);
			}
		}catch(Exception e) {
			Log.e(TAG, "Failed to stop cache worker pool", e);
		}
	}
	

}
