/*
 * Stand-in for google-http-client's JsonFactory (Google's Drive server can't be had here): the
 * REST client stand-in parses no JSON, so a factory has no members.
 */
package com.google.api.client.json;

public abstract class JsonFactory {
}
