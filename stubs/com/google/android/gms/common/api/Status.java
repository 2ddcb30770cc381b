/* Stand-in for Play services' Status: a status code, 0 or below meaning success. */
package com.google.android.gms.common.api;

public class Status implements Result {
    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
