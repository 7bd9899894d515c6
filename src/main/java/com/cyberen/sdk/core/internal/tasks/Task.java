/*
 * Gives each task an integer code naming the kind of request it runs.
 */
package com.cyberen.sdk.core.internal.tasks;

public interface Task {
	public int getRequestCode();
}
