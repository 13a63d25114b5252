/*
 * Stand-in for google-http-client's HttpTransport (Google's Drive server can't be had here): the
 * REST client stand-in sends nothing over HTTP, so a transport has no members.
 */
package com.google.api.client.http;

public abstract class HttpTransport {
}
