// Stand-in for ExoPlayer 2's ExoPlayerFactory (com.google.android.exoplayer2): ExoPlayer 2 is not served by the
// package registry this project can reach; the player it makes plays through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer(context);
    }
}
