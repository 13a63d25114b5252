/*
 * Stand-in for google-http-client's HttpRequestInitializer (Google's Drive server can't be had
 * here): what the REST client stand-in is built with, the credential.
 */
package com.google.api.client.http;

public interface HttpRequestInitializer {
}
