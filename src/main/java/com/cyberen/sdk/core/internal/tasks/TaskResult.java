/*
 * Immutable holder of a task's outcome; success is derived from the status code alone, and message
 * and data are returned as given.
 */
package com.cyberen.sdk.core.internal.tasks;

/**
 * What a task hands its listener: status 1 is success, 0 failure; data is the task's product
 * (a parsed reply, a list of objects) or, on failure, the exception if there was one.
 */
public class TaskResult {

	private final int mStatus;
	private final String mMessage;
	private final Object mData;

	public TaskResult(Task task, int status, String message, Object data) {
		mStatus = status;
		mMessage = message;
		mData = data;
	}

	/**
	 * Only exactly 1 counts as success; any other code, such as 2 or -1, reads as failure.
	 */
	public boolean isSuccess() {
		return mStatus == 1;
	}

	public String getMessage() {
		return mMessage;
	}

	public Object getData() {
		return mData;
	}
}
