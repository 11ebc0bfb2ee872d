// Stand-in for ExoPlayer 2's ExtractorMediaSource (com.google.android.exoplayer2.source): ExoPlayer 2 is not served by
// the package registry this project can reach. It only carries the media's Uri and how to load it to the player.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class ExtractorMediaSource {

    public static final class Factory {

        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }

    private final Uri uri;
    private final DefaultDataSourceFactory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Read by the player. */
    public Uri getUri() {
        return uri;
    }

    /** Read by the player. */
    public DefaultDataSourceFactory getDataSourceFactory() {
        return dataSourceFactory;
    }
}
