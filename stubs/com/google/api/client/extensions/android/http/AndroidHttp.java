/*
 * Stand-in for google-http-client-android's AndroidHttp (Google's Drive server can't be had here):
 * a transport for the REST client stand-in, which sends nothing over HTTP.
 */
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

public class AndroidHttp {

    public static HttpTransport newCompatibleTransport() {
        return new HttpTransport() {
        };
    }
}
