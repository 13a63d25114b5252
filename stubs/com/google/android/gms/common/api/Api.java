/*
 * Stand-in for Google Play services' Api (Play services can't be had here): names an API a
 * GoogleApiClient is built for. The stand-in has one, com.google.android.gms.drive.Drive.API.
 */
package com.google.android.gms.common.api;

public final class Api {
}
