package com.example.myapplication.api.response;

import java.util.List;
import java.util.Set;

// One entry of the api file: the line to use, all lines, and the api file URLs
public final class ApiInfo {
    private String api;
    private Set<String> apis;
    private List<String> apiFiles;

    public String getApi() {
        return api;
    }

    public Set<String> getApis() {
        return apis;
    }

    public List<String> getApiFiles() {
        return apiFiles;
    }
}
