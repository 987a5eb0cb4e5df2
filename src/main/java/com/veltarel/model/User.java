package com.veltarel.model;

/**
 * A stored account: the api/authenticate answer with the server url added.
 */
public class User {
    private String name;
    private String user_name;
    private String api_token;
    private String url;

    public String getName() {
        return name;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getApi_token() {
        return api_token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
