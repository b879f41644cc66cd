/*
 * Immutable pair of a sign and a timestamp, both fixed by the constructor and only read through
 * getters afterwards.
 */
package com.example.myapplication.api.response;

public final class SignData {
    private final String sign;
    private final long timestamp;

    public SignData(String sign, long timestamp) {
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
