package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for the data of a received dynamic link: its deep link.
 */
public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
