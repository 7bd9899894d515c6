/*
 * Picks and remembers a writable storage root for the SDK's ".cyberen/" folder, and derives the
 * temp and bundle folders under it. getStorageDirectory first reads a saved root from shared
 * preferences. If none is saved, it scans candidate roots and keeps those that pass a probe-file
 * write and a free-space check. It creates the folder plus a .nomedia file in the first root that
 * allows it, then saves that root. Every other public getter goes through getStorageDirectory, so
 * each call may touch preferences and the file system.
 */
package com.cyberen.sdk.ui.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.cyberen.sdk.core.internal.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StorageUtil {
    private static final String TAG = "StorageUtil";
    private static final String BASE_STORAGE_DIRECTORY = ".cyberen/";
    private static final String BUNDLE_STORAGE_DIRECTORY = "bundle";
    /**
     * Preference file and key that hold the chosen root, not the full ".cyberen/" path;
     * completeBasePath is applied again on each read.
     */
    static final String PREF_FILE_NAME = "sonic.prefs";
    static final String PREF_SAVED_STORAGE_PATH = "sonic.pref.storage.path";
    /**
     * MB is 1000 * 1024 = 1,024,000 bytes, so MIN_AVAILABLE is 50 * 1,024,000 = 51,200,000 bytes.
     */
    private static final long MB = 1000L * 1024;
    public static final long MIN_AVAILABLE = 50L * MB;
    
    public static class StorageException extends Exception {
        static final long serialVersionUID = 1L;
        public StorageException(String message) {
            super(message);
        }
    }

    /**
     * Plain string concatenation with no path normalizing. Because BASE_STORAGE_DIRECTORY ends in
     * "/", the result always has a trailing separator.
     */
    private static String completeBasePath(Context context, String base) {
        StringBuilder path = new StringBuilder(base)
                .append(File.separatorChar)
                .append(BASE_STORAGE_DIRECTORY);
        return path.toString();
    }
    
    public static String getNoStorageAvailableError(Context context) {
        return "No Storage available";
    }

    /**
     * The array order is the scan order in getStorageDirectories, so external storage is preferred
     * over the app's private files dir.
     */
    private static String[] getPossibleDirectories(Context aContext) {
        return new String[]{
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                aContext.getFilesDir().getAbsolutePath(),
                "/emmc",
                MediaStore.Images.Media.getContentUri("phoneStorage").toString()
        };
    }
    
    /**
     * Returns writable roots that pass testStorageDirectory. If a root already holds a
     * .cyberen folder, it goes first and later roots are not scanned.
     */
    private static List<String> getStorageDirectories(Context context) 
        throws Exception {
        // A LinkedList is used so that an existing .cyberen root can be put at the head with
        // addFirst.
        LinkedList<String> available = new LinkedList<String>();
        String[] roots = getPossibleDirectories(context);
        
        for(int i = 0; i < roots.length; i++) {
            String root = roots[i];
            File path = new File(root);
            // Missing or read-only roots are skipped before any probe file is written.
            if (!path.exists()) {
                continue;
            }
            
            if (!path.canWrite()) {
                continue;
            }

            File completePath = new File(completeBasePath(context, 
                    path.getAbsolutePath()));
            if (completePath.exists()) {
                //There already exists a cyberen folder, so our list will just have this
                //one
                Log.d(TAG, "Found an existing cyberen directory, using " 
                        + path.getAbsolutePath());
                available.addFirst(path.getAbsolutePath());
                break;
            }
            available.add(path.getAbsolutePath());
        }


        // The loop walks a copy because it removes entries from available. Removing from the list
        // being iterated would throw ConcurrentModificationException.
        List<String> tmp =  new ArrayList<String>(available);
        
        for(final String current : tmp) {
            if (!testStorageDirectory(current, true)) {
                available.remove(current);
            }
        }
        
        return available;
    }
    
    /**
     * Returns the base path with a trailing separator, e.g. root "/sdcard" gives
     * "/sdcard/.cyberen/". After the first success, the root is saved and reused without
     * rescanning; if the saved path later fails the test, this throws instead of choosing another
     * root.
     */
    public static String getStorageDirectory(Context context) throws StorageException {
        // MODE_PRIVATE keeps the saved root readable only by this app.
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        
        // An empty default means no root is saved yet. A whitespace-only value also counts as
        // unset and leads to a fresh scan.
        String root = preferences.getString(PREF_SAVED_STORAGE_PATH, "");
        if (root != null && root.trim().length() > 0) {
            String returnVal = completeBasePath(context, root);
            // The probe runs inside the saved ".cyberen/" folder. If that folder has been removed,
            // createNewFile throws IOException, the test returns false, and this throws.
            if (!testStorageDirectory(returnVal, false)) {
                throw new StorageException(getNoStorageAvailableError(context));
            }
            return returnVal;
        }
        
        boolean found = false;
        
        List<String> availableDirectories = null;
        // A failure in the scan is only logged. The list stays null, nothing is found, and the
        // method throws StorageException further down.
        try {
            availableDirectories = getStorageDirectories(context);
        } catch (Exception e1) {
            Log.e(TAG, "Failed to get available options");
        }

        if (availableDirectories != null) {
            for(String current : availableDirectories) {
                try {
                    // A root counts only if its .cyberen folder exists or can be made and
                    // holds a .nomedia file. On Android, .nomedia keeps the media scanner out of
                    // the folder.
                    File needBundle = new File(completeBasePath(context, current));
                    if (!needBundle.exists()) {
                        if (!needBundle.mkdirs()) {
                            Log.v(TAG, "Failed to create directory: " + 
                                            needBundle.getAbsolutePath());
                            continue;
                        }
                    }
                    File noMedia = new File(needBundle, ".nomedia");
                    if (noMedia.exists()) {
                        root = current;
                        found = true;
                        break;
                    }
                    if (noMedia.createNewFile()) {
                        root = current;
                        found = true;
                        break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to check: " + current, e);
                }
            }            
        }

        // Reached when no candidate survived the tests, or when every remaining candidate failed
        // mkdirs or the .nomedia step.
        if (!found) {
        	throw new StorageException(getNoStorageAvailableError(context));
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_SAVED_STORAGE_PATH, root);
        // commit() writes synchronously, so the root is on disk before the path is returned.
        editor.commit();
        Log.d(TAG, "Storage Root Directory = " + root);
        return completeBasePath(context, root);
    }
    
    /**
     * Relies on the trailing separator from getStorageDirectory: "/sdcard/.cyberen/" becomes
     * "/sdcard/.cyberen/temp/".
     */
    public static String getTempStorageDirectory(Context context) throws StorageException {
        File temp = new File(getStorageDirectory(context) + "temp");
        if (!temp.exists()) {
            temp.mkdirs();
        }
        Log.d(TAG, "Temp directory = " + temp.getAbsolutePath());
        // The trailing "/" lets callers append a file name straight away: "/sdcard/.cyberen/temp"
        // becomes "/sdcard/.cyberen/temp/".
        return temp.getAbsolutePath() + "/";
    }
    
    /**
     * Returns "<base>bundle" without a trailing separator, unlike the temp path. mkdir (not
     * mkdirs) is enough because getStorageDirectory only returns once the base folder exists.
     */
    public static String getBundleDirectory(Context context) throws StorageException {
        String base = getStorageDirectory(context);
        File needBundle = new File(base, BUNDLE_STORAGE_DIRECTORY);
        if (!needBundle.exists()) {
            if (!needBundle.mkdir()) {
                throw new StorageException("Failed to create bundle directory: " + 
                        needBundle.getAbsolutePath());
            }
        }
        return needBundle.getAbsolutePath();
    }

    /**
     * A path is viable only if a ".sntest" file can be created in it and its free space is at
     * least MIN_AVAILABLE. The probe file is deleted right after a successful create.
     */
    private static boolean testStorageDirectory(String aPath, boolean aClean) {
        boolean valid = false;
        File checkPath = new File(aPath, ".sntest");
        try {
            if (checkPath.createNewFile()) {
                valid = true;
            }
        } catch (IOException e) {
            Log.v(TAG, "Directory is not viable storage: " + aPath, e);
        }
        if (valid) {
            checkPath.delete();
            valid = false;
            StatFs statFs = new StatFs(aPath);
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getAvailableBlocks();
            // Free bytes are block size times available blocks. For example, 4096 * 20,000 =
            // 81,920,000, which is at least 51,200,000, so that path is valid.
            long available = blockSize * blockCount;
            Log.v(TAG, aPath + " has "+(available/MB)+"MB available");
            if ( available < MIN_AVAILABLE) {
                Log.e(TAG, "No enough space, minimum required is: " + MIN_AVAILABLE);
            } else {
                valid = true;
            }
        }
        return valid;
        
    }

    /**
     * Depth-first delete: children go before their parent, because File.delete only removes empty
     * directories. A plain file is simply deleted. A path that doesn't exist is ignored.
     */
    public static void recursiveFileDelete(File directory) {
        if (directory.exists()) {
            Log.v(TAG, "Deleting Directory: " + directory.getAbsolutePath());
            if (directory.isDirectory()) {
                for(File current : directory.listFiles()) {
                    recursiveFileDelete(current);
                }
            }
            directory.delete();            
        }
    }
}
