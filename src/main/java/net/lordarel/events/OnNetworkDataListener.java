/*
 * DataAccess implements it and uses only the model or exception and the extra value; key, url and
 * type are ignored there.
 */
package net.lordarel.events;

/**
 * Told by dataaccess/DataThreadNetwork when a fetched model has been stored under its key, or
 * when the fetch failed.
 */
public interface OnNetworkDataListener {

	void onCacheReady(Object data, Integer key, String url, String type, Object arg);

	void onCacheError(Exception e, Integer key, String url, String type, Object arg);
}
