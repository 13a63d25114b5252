/*
 * Stand-in for Google Play services' Status (Play services can't be had here): the status code of
 * a call, 0 (SUCCESS) or an error such as 8 (INTERNAL_ERROR).
 */
package com.google.android.gms.common.api;

public final class Status implements Result {

    public static final Status RESULT_SUCCESS = new Status(0);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
