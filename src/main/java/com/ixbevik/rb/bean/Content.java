/*
 * Holds a sticky's text and an image path as plain strings, and is Serializable so it can be
 * serialized together with the Sticky that contains it.
 */
package com.ixbevik.rb.bean;

import java.io.Serializable;

/**
 * What a sticky holds: its text and an image path (none yet)
 * */
public class Content implements Serializable {

    private String text;
    private String image;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
