// Stand-in for ExoPlayer 2's SimpleExoPlayer (com.google.android.exoplayer2): ExoPlayer 2 is not served by the package
// registry this project can reach. This one plays the prepared media through android.media.MediaPlayer, drawing into
// the surface its PlayerView hands it, and reports state changes to its listeners on the thread that made it (main).
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private static final String TAG = "SimpleExoPlayer";

    /** Told the size of the video once it is known; set by the PlayerView that shows this player. */
    public interface VideoSizeListener {
        void onVideoSizeChanged(int width, int height);
    }

    private final Context context;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int videoScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private SurfaceHolder surfaceHolder;
    private VideoSizeListener videoSizeListener;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Drops the media played so far and starts preparing the given one; plays it once ready if playWhenReady. */
    public void prepare(ExtractorMediaSource mediaSource) {
        releaseMediaPlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                mp.setVideoScalingMode(videoScalingMode);
                if (playWhenReady) {
                    mp.start();
                }
                setPlaybackState(STATE_READY);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer && prepared) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        setPlaybackState(STATE_BUFFERING);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        setPlaybackState(STATE_READY);
                    }
                }
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    setPlaybackState(STATE_ENDED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A playback error is logged and turns the state to idle, but no listener is told
                // of the error itself; ExoPlayer instead passes it to onPlayerError of its
                // listeners.
                if (mp == mediaPlayer) {
                    Log.w(TAG, "playback error " + what + "/" + extra);
                    prepared = false;
                    setPlaybackState(STATE_IDLE);
                }
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mp == mediaPlayer && videoSizeListener != null && width > 0 && height > 0) {
                    videoSizeListener.onVideoSizeChanged(width, height);
                }
            }
        });
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        try {
            player.setDataSource(context, mediaSource.getUri(), Collections.singletonMap(
                    "User-Agent", mediaSource.getDataSourceFactory().getUserAgent()));
            player.prepareAsync();
            setPlaybackState(STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot open " + mediaSource.getUri(), e);
            releaseMediaPlayer();
            setPlaybackState(STATE_IDLE);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Plays (or resumes) when the media is ready, or pauses. At the end it stays ended until a seek. */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState != STATE_ENDED) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyListeners();
    }

    public void seekTo(long positionMs) {
        // A seek before the media is prepared is dropped in this stub, while ExoPlayer keeps it
        // and starts from that position once ready; after the end this stub goes straight back to
        // ready, where ExoPlayer reports buffering first.
        if (!prepared) {
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (playbackState == STATE_ENDED) {
            if (playWhenReady) {
                mediaPlayer.start();
            }
            setPlaybackState(STATE_READY);
        }
    }

    /** One of C.VIDEO_SCALING_MODE_*. */
    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
        if (prepared) {
            mediaPlayer.setVideoScalingMode(videoScalingMode);
        }
    }

    /** The surface to draw the video into, or null when there is none (any more). */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void setVideoSizeListener(VideoSizeListener listener) {
        videoSizeListener = listener;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer old = mediaPlayer;
            mediaPlayer = null;
            prepared = false;
            old.release();
        }
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
