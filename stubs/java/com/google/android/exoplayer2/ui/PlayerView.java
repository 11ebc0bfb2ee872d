// Stand-in for ExoPlayer 2's PlayerView (com.google.android.exoplayer2.ui): ExoPlayer 2 is not served by the package
// registry this project can reach. A FrameLayout holding a SurfaceView (centred in an AspectRatioFrameLayout) that the
// player set on it draws its video into.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {

    private final AspectRatioFrameLayout contentFrame;
    private final SurfaceView surfaceView;
    private boolean surfaceReady;
    private SimpleExoPlayer player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the surface and its aspect frame are built; ExoPlayer's PlayerView also adds playback
     * controls, a shutter and a subtitle view, and reads its own layout attributes, which this
     * stub ignores.
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentFrame = new AspectRatioFrameLayout(context);
        surfaceView = new SurfaceView(context);
        contentFrame.addView(surfaceView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (player != null) {
                    player.setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (player != null) {
                    player.setVideoSurfaceHolder(null);
                }
            }
        });
    }

    /** Shows the given player's video here (and no longer the previous player's). */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.setVideoSurfaceHolder(null);
            this.player.setVideoSizeListener(null);
        }
        this.player = player;
        contentFrame.setAspectRatio(0);
        if (player != null) {
            if (surfaceReady) {
                player.setVideoSurfaceHolder(surfaceView.getHolder());
            }
            player.setVideoSizeListener(new SimpleExoPlayer.VideoSizeListener() {
                @Override
                public void onVideoSizeChanged(int width, int height) {
                    contentFrame.setAspectRatio((float) width / height);
                }
            });
        }
    }

    /** One of AspectRatioFrameLayout.RESIZE_MODE_*. */
    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }
}
