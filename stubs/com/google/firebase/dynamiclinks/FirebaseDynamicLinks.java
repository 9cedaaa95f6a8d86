package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Dynamic Links: no link service here. A link is handed to the app as the
 * data of the intent that opens it, and that data is the deep link; the builder's link is the deep
 * link itself.
 */
public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        if (intent == null || intent.getData() == null)
            return new Task<PendingDynamicLinkData>(null, null);
        return new Task<PendingDynamicLinkData>(new PendingDynamicLinkData(intent.getData()), null);
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
