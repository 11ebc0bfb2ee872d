// Stand-in for ExoPlayer 2's Player (com.google.android.exoplayer2.Player): ExoPlayer 2 is not served by the package
// registry this project can reach. Holds the playback states and the state listener the app uses.
package com.google.android.exoplayer2;

public interface Player {

    /** No media prepared, or preparing/playing failed. */
    int STATE_IDLE = 1;
    /** Media is being prepared or is waiting for data. */
    int STATE_BUFFERING = 2;
    /** Media can play at once; it plays while playWhenReady is set. */
    int STATE_READY = 3;
    /** Playback reached the end of the media. */
    int STATE_ENDED = 4;

    /** Told on the main thread whenever playWhenReady or the playback state changes. */
    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    /** An EventListener that does nothing, for overriding only what is needed. */
    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
