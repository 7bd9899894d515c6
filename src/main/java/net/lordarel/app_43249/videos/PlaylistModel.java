/*
 * Downloads a binary property list in the constructor, parses its "playlists" entries into data
 * rows while dropping the "text", "youtube_id" and "type" keys, and then applies
 * UrlUtils.DEFAULT_SIZE_LIMIT to the thumbnail key. Each row is one video tagged with a playlist
 * id. getPlaylist returns all videos for one id, while getPlaylistGroups returns one
 * representative row per id, in the order of first appearance.
 */
package net.lordarel.app_43249.videos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.models.DataRow;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class PlaylistModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;

    public static final String TAG = PlaylistModel.class.getName();

    public static final int K_THUMBNAIL = R.string.K_THUMBNAIL;

    public static final int K_PLAYLIST_ID = R.string.K_PLAYLIST_ID;

    public static final int K_PLAYLIST_TITLE = R.string.K_PLAYLIST_TITLE;

    private List<String> omittedKeys = Arrays.asList("text", "youtube_id", "type");

    public PlaylistModel(final String url) throws Exception {
        HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary(url);
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
        parseSimpleList(rootDict, "playlists", omittedKeys);
        ensureMaxImageSize(K_THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);
    }

    public List<DataRow> getPlaylist(final String playlistId) {
        List<DataRow> result = new ArrayList<DataRow>();
        for (DataRow item : dataRows) {
            // Rows without an id never match, and a null playlistId returns an empty list because
            // equals(null) is false.
            if (item.getValue(K_PLAYLIST_ID) != null && item.getValue(K_PLAYLIST_ID).equals(playlistId)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Gets only one video from each group
     */
    public List<DataRow> getPlaylistGroups() {
        List<DataRow> result = new ArrayList<DataRow>();
        // The Hashtable only records which ids have been seen, while the result list keeps the
        // original order. For example, rows with ids A, B, A, C yield the 1st, 2nd and 4th rows.
        // Rows with a null id are skipped.
        Hashtable<String, DataRow> playlistGroups = new Hashtable<String, DataRow>();
        for (DataRow item : dataRows) {
            String key = item.getValue(K_PLAYLIST_ID);
            if (key != null && !playlistGroups.containsKey(key)) {
                playlistGroups.put(key, item);
                result.add(item);
            }
        }
        return result;
    }

}
