/*
 * Stand-in for Google Play services' Scope (Play services can't be had here): an OAuth scope a
 * GoogleApiClient asks for. The stand-in's client grants every scope to the account it connects.
 */
package com.google.android.gms.common.api;

public final class Scope {

    /**
     * Drops the URI, which Play services' Scope keeps.
     */
    public Scope(String scopeUri) {
    }
}
