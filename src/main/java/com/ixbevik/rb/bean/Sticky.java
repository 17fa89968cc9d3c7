/*
 * A plain serializable value for one note that mirrors a row of StickyDao's table: the database
 * id, start and end in milliseconds, and the colour index that StickyAdapter looks up in
 * AppConstants' colour tables.
 */
package com.ixbevik.rb.bean;

import java.io.Serializable;

/**
 * A sticky note: its content, start and end time in milliseconds and its colour,
 * an index into AppConstants.noteColors
 * */
public class Sticky implements Serializable {

    /**
     * Stays 0 until the id returned by an insert is set on it; StickyDao's update and delete match
     * rows on this value.
     */
    private long id;
    private Content content;
    private long startTime;
    private long endTime;
    private int stickyColor;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStickyColor() {
        return stickyColor;
    }

    public void setStickyColor(int stickyColor) {
        this.stickyColor = stickyColor;
    }
}
