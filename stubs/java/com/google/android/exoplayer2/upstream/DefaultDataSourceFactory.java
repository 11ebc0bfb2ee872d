// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (com.google.android.exoplayer2.upstream): ExoPlayer 2 is not
// served by the package registry this project can reach. It holds the User-Agent the player sends when loading media.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    /** Read by the player. */
    public String getUserAgent() {
        return userAgent;
    }
}
