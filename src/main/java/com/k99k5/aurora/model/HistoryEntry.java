/*
 * Mutable holder of a timestamp, a title and a URL, set by the constructor and changed through
 * setters. The timestamp is a boxed Long, so it can be null, and BookmarksTest inserts an entry
 * whose timestamp is null.
 */
package com.k99k5.aurora.model;

/**
 * A bookmark row; the timestamp is its key.
 */
public class HistoryEntry {

    private Long timeStamp;
    private String title;
    private String url;

    public HistoryEntry(Long timeStamp, String title, String url) {
        this.timeStamp = timeStamp;
        this.title = title;
        this.url = url;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
