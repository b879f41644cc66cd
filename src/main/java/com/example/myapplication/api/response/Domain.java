/*
 * Holds one domain from the backend's answer, exposed through a single getter.
 */
package com.example.myapplication.api.response;

public final class Domain {
    private String domain;

    public String getDomain() {
        return domain;
    }
}
