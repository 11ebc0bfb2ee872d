package com.wellenor.androidapp.Encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

// H.264 encoder fed through an input Surface, into which CameraGLView draws the camera frames.
public class MediaVideoEncoder extends MediaEncoder {

    private static final String MIME_TYPE = "video/avc";
    private static final int BIT_RATE = 2000000;
    private static final int FRAME_RATE = 30;

    private final int width;
    private final int height;
    private final Object frameLock = new Object();
    private Surface inputSurface;

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
    }

    @Override
    MediaCodec createCodec() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        return codec;
    }

    /**
     * The surface the frames are drawn into; valid from onPrepared until onStopped.
     */
    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Runs draw, which renders one frame into the input surface, if the encoder is recording; the
     * surface is not released while draw runs. Returns whether the frame was taken.
     */
    public boolean encodeFrame(Runnable draw) {
        synchronized (frameLock) {
            if (!isCapturing() || inputSurface == null) {
                return false;
            }
            draw.run();
        }
        return frameAvailableSoon();
    }

    @Override
    void endOfInput() {
        codec.signalEndOfInputStream();
    }

    @Override
    void release() {
        synchronized (frameLock) {
            super.release();
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
        }
    }
}
