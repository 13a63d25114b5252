/*
 * Stand-in for google-http-client-gson's GsonFactory (Google's Drive server can't be had here):
 * the JSON factory the REST client stand-in is built with.
 */
package com.google.api.client.json.gson;

import com.google.api.client.json.JsonFactory;

public class GsonFactory extends JsonFactory {
}
