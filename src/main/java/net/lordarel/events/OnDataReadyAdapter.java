/*
 * All six forms, ready and error at each arity, do nothing; a subclass overriding one form sees
 * nothing of calls made to another.
 */
package net.lordarel.events;

/**
 * An {@link OnDataReadyListener} that ignores everything, for overriding only what is needed.
 */
public abstract class OnDataReadyAdapter implements OnDataReadyListener {

	public void onDataReady(Object data) {
	}

	public void onDataReady(Object data, String requestID) {
	}

	public void onDataReady(Object data, String requestID, Object arg) {
	}

	public void onDataError(Exception e) {
	}

	public void onDataError(Exception e, String requestID) {
	}

	public void onDataError(Exception e, String requestID, Object arg) {
	}
}
