package com.wellenor.androidapp.Encoder;

import android.media.MediaCodec;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

// Base of the video and audio encoders of a MediaMuxerWrapper: owns a MediaCodec and a thread that
// moves the codec's output into the muxer until the end of the stream.
public abstract class MediaEncoder implements Runnable {

    public interface MediaEncoderListener {
        // The codec is created and started (for video, its input surface exists).
        void onPrepared(MediaEncoder encoder);

        // The codec has drained and is released.
        void onStopped(MediaEncoder encoder);
    }

    private static final String TAG = "MediaEncoder";

    private final Object sync = new Object();
    private final MediaMuxerWrapper muxer;
    private final MediaEncoderListener listener;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    protected MediaCodec codec;
    private volatile boolean capturing;
    private int drainRequests;
    private Thread thread;
    private int track = -1;
    private long lastPresentationTimeUs;

    MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
    }

    /**
     * Creates and configures the codec; prepare starts it.
     */
    abstract MediaCodec createCodec() throws IOException;

    /**
     * Called on the encoder's thread after stopRecording: no more input will come.
     */
    abstract void endOfInput();

    void prepare() throws IOException {
        codec = createCodec();
        codec.start();
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    void startRecording() {
        synchronized (sync) {
            capturing = true;
            thread = new Thread(this, getClass().getSimpleName());
            thread.start();
        }
    }

    void stopRecording() {
        synchronized (sync) {
            if (thread == null && codec != null) {
                // Prepared but never started: nothing to drain.
                release();
            }
            capturing = false;
            sync.notifyAll();
        }
    }

    boolean isCapturing() {
        return capturing;
    }

    /**
     * Tells the encoder's thread that input was given to the codec. False once stopped.
     */
    boolean frameAvailableSoon() {
        synchronized (sync) {
            if (!capturing) {
                return false;
            }
            drainRequests++;
            sync.notifyAll();
            return true;
        }
    }

    void release() {
        codec.release();
        codec = null;
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (sync) {
                    while (capturing && drainRequests == 0) {
                        sync.wait();
                    }
                    if (!capturing) {
                        break;
                    }
                    drainRequests = 0;
                }
                drain(false);
            }
            endOfInput();
            drain(true);
        } catch (InterruptedException | RuntimeException e) {
            Log.e(TAG, "encoding", e);
        } finally {
            release();
            muxer.encoderStopped();
            if (listener != null) {
                listener.onStopped(this);
            }
        }
    }

    /**
     * Writes the codec's ready output to the muxer; with untilEnd, waits for the end of the stream
     * (giving up after a second without output).
     */
    private void drain(boolean untilEnd) {
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd || ++idle > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.waitUntilStarted(this);
            } else if (index >= 0) {
                idle = 0;
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Already given to the muxer with the track's format.
                    info.size = 0;
                }
                if (info.size > 0 && track >= 0) {
                    // The muxer needs times that never go back.
                    info.presentationTimeUs = Math.max(info.presentationTimeUs, lastPresentationTimeUs);
                    lastPresentationTimeUs = info.presentationTimeUs;
                    muxer.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
