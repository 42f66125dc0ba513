/*
 * Stand-in for YouTubeIntents of the YouTube Android Player API, which is not served on Maven
 * Central. Only the member the app calls is here, written from that call.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Unlike Knox, this stub gives no getters for the package name and signature it stores.
 */
public final class YouTubeIntents {

    private YouTubeIntents() {
    }

    /**
     * An intent that opens the channel page of the given YouTube user; the YouTube app handles it
     * when installed, a browser otherwise.
     */
    public static Intent createUserIntent(Context context, String userName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/" + userName));
    }
}
