/*
 * Hands out Apache DefaultHttpClient objects through one static, swappable instance whose
 * overridable internalCreate decides what create returns.
 */
package com.cyberen.sdk.ui.ads.factories;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientFactory
{
    private static HttpClientFactory instance = new HttpClientFactory();

    public static DefaultHttpClient create()
    {
        return instance.internalCreate();
    }

    /**
     * Affects every later create call; a null argument makes create throw.
     */
    public static void setInstance(HttpClientFactory httpClientFactory)
    {
        instance = httpClientFactory;
    }

    protected DefaultHttpClient internalCreate()
    {
        return new DefaultHttpClient();
    }
}
