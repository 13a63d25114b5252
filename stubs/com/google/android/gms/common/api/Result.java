/*
 * Stand-in for Google Play services' Result (Play services can't be had here): what a
 * PendingResult delivers, with its Status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
