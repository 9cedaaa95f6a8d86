package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for a built dynamic link: without a link service, its address is the deep link.
 */
public class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            return new DynamicLink(link);
        }
    }
}
