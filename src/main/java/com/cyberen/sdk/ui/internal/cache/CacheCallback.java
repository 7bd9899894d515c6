/*
 * Receives the outcome of a cache download for a URL; SonicCache calls both methods on the main
 * thread.
 */
package com.cyberen.sdk.ui.internal.cache;

import java.io.File;

public interface CacheCallback {

   public void onFileAvailable(String url, File file);
   public void onFileFailed(String url, String message, Exception e);
}
