package com.obdevo.tv.util.http.api.request;

/** Body of the app catalog request (sent as JSON by JsonHttpClient). */
public class CatalogRequest {
    private int type;
    private int limit;
    private int offset;
    private String channel;

    public void setType(int type) {
        this.type = type;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
