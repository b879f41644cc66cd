package com.example.myapplication.api.response;

import java.util.List;

// The backend's answer to n/ane: a code (0 is success) and the site's domains
public final class ResponseResult {
    private int code;
    private List<Domain> data;

    public int getCode() {
        return code;
    }

    public List<Domain> getData() {
        return data;
    }
}
