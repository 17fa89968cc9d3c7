/*
 * Contract between the sticky edit screen and its presenter: form values to read, a saving
 * indicator to toggle, and a finish call.
 */
package com.ixbevik.rb.view;

public interface StickyEditView {

    public String getContent();

    public String getImage();

    public int getStickyColor();

    public long getStartTime();

    public long getEndTime();

    public void showSaving();

    public void hideSaving();

    public void finishWithResult();

}
