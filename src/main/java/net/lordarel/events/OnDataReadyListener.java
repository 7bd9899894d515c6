/*
 * DataAccess calls the one-argument forms when a request has no extra value and the three-argument
 * ones otherwise; it never calls the two-argument forms.
 */
package net.lordarel.events;

/**
 * Told when data asked for (see dataaccess/DataAccess) is ready or has failed. The forms with a
 * request id and an extra value hand back what the request was made with.
 */
public interface OnDataReadyListener {

	void onDataReady(Object data);

	void onDataReady(Object data, String requestID);

	void onDataReady(Object data, String requestID, Object arg);

	void onDataError(Exception e);

	void onDataError(Exception e, String requestID);

	void onDataError(Exception e, String requestID, Object arg);
}
