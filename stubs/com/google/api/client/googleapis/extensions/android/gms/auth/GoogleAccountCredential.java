/*
 * Stand-in for google-api-client-android's GoogleAccountCredential (Play services sign-in can't be
 * had here): names the account whose Drive the REST client stand-in works on. It fetches no token.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Context;

import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private final Context context;
    private String accountName;

    private GoogleAccountCredential(Context context) {
        this.context = context;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context);
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        // Any name is kept here; the library sets null when the device has no such account.
        this.accountName = accountName;
        return this;
    }

    public String getSelectedAccountName() {
        return accountName;
    }

    public Context getContext() {
        return context;
    }
}
