// Stand-in for ExoPlayer 2's constants class (com.google.android.exoplayer2.C): ExoPlayer 2 is not served by the
// package registry this project can reach, so the app's video player is a small replacement over android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;

public final class C {

    /** Scale the video to fill the surface, cropping what overflows; passed to MediaPlayer as is. */
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING =
            MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;

    private C() {
    }
}
