/*
 * Holds the SDK version string and the two names by which a server address can be supplied at
 * start.
 */
package com.cyberen.sdk.core.internal;

/**
 * Build settings of the SDK. The server address is not here: HTTPTask.URL_SERVER holds it, and
 * SonicInternal takes it from the system property "sonic.server_url", or else from the host
 * app's "sonic_server_url" string, when there is one.
 */
public interface SDKConfig {
	public static final String SDK_VERSION = "2.1";
	public static final String SERVER_URL_PROPERTY = "sonic.server_url";
	public static final String SERVER_URL_RESOURCE = "sonic_server_url";
}
