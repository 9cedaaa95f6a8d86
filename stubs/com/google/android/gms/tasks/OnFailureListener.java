package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services task failure listener.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
