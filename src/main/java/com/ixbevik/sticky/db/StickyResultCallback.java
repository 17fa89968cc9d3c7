/*
 * Reports a write: onSuccess with the DAO's number, or onFailure when the write threw.
 */
package com.ixbevik.sticky.db;

public interface StickyResultCallback {

    public void onSuccess(Long result);

    public void onFailure();
}
