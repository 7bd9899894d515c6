/*
 * Wraps a ContentManager to read and change the lock state of photo rows, keyed by the row's GUID,
 * its unlock group and the fixed section "Photos". It also rewrites photo URLs into 100-pixel
 * thumbnails.
 */
package net.lordarel.helpers;

import com.actionbarsherlock.R;

import net.lordarel.models.DataRow;

/**
 * Helper methods for photos
 */
public class PhotosHelper {

    private ContentManager contentManager;

    public PhotosHelper() {
        refreshContentManager();
    }

    /**
     * Replaces the held ContentManager with a fresh one, and later lock queries use the new
     * instance.
     */
    public void refreshContentManager() {
        contentManager = ContentManager.newInstance();
    }

    /**
     * Returns the locked state of a photo data row (1 = locked)
     */
    public int getLockState(final DataRow row) {

        // A GUID that Utils.isNumeric rejects is sent as "0", so a row whose GUID is "abc" is
        // looked up as "0", while "123" is passed through.
        String guid = "0";
        final String attrVal = row.getValue(R.string.K_GUID);
        if (Utils.isNumeric(attrVal))
            guid = attrVal;

        return contentManager.getItemState(
                guid, row.getValue(R.string.K_UNLOCK_GROUP_ID),
                "Photos",
                row.getValue(R.string.K_HIDDEN));
    }

    public boolean isLocked(final DataRow row) {
        // Only state 1 counts as locked; any other value returned by getItemState reads as
        // unlocked.
        return getLockState(row) == 1;
    }

    public void unlockItem(final DataRow row) {
        // Unlike getLockState, the raw GUID is passed here without the numeric check.
        contentManager.unlockItem(row.getValue(R.string.K_GUID),
                row.getValue(R.string.K_UNLOCK_GROUP_ID),
                "Photos",
                row.getValue(R.string.K_UNLOCK_METHOD));
    }

    /**
     * Returns a thumbnail-version of a photo url
     */
    public static String fullsizeToThumbnail(final String originalUrl) {
        // Both width and height become 100, and the scale type is then set to "cpng" on the
        // resized URL.
        int imgDim = 100;
        final String newUrl = UrlUtils.changeDimensions(originalUrl, imgDim, imgDim);
        return UrlUtils.changeScaleType(newUrl, "cpng");
    }
}
