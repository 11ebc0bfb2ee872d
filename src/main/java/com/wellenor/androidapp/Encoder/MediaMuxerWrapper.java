package com.wellenor.androidapp.Encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Writes one recording: the encoders made with this wrapper feed their tracks into an MPEG-4 file
// in the shared Movies folder. The muxer starts when every encoder has added its track and is
// stopped when the last encoder has finished.
public class MediaMuxerWrapper {

    private final String outputPath;
    private final MediaMuxer muxer;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    private int tracks;
    private int stoppedEncoders;
    private boolean started;
    private boolean recording;

    /**
     * Opens a new file named after the current time, with the given extension (".mov").
     */
    public MediaMuxerWrapper(String extension) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        outputPath = new File(dir, "VID_" + name + extension).getAbsolutePath();
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return outputPath;
    }

    void addEncoder(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    /**
     * Creates and starts every encoder's codec; each one then calls its listener's onPrepared.
     */
    public void prepare() throws IOException {
        for (MediaEncoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public synchronized void startRecording() {
        recording = true;
        for (MediaEncoder encoder : encoders) {
            encoder.startRecording();
        }
    }

    /**
     * Asks every encoder to finish; the file is complete once they have drained their codecs.
     */
    public synchronized void stopRecording() {
        for (MediaEncoder encoder : encoders) {
            encoder.stopRecording();
        }
        if (!recording) {
            muxer.release();
        }
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        if (++tracks == encoders.size()) {
            muxer.start();
            started = true;
            notifyAll();
        }
        return track;
    }

    /**
     * Waits until every track is added, or until the encoder is told to stop.
     */
    synchronized boolean waitUntilStarted(MediaEncoder encoder) {
        while (!started && encoder.isCapturing()) {
            try {
                wait(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return started;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) {
            muxer.writeSampleData(track, data, info);
        }
    }

    synchronized void encoderStopped() {
        if (++stoppedEncoders == encoders.size()) {
            try {
                if (started) {
                    muxer.stop();
                }
            } catch (IllegalStateException e) {
                Log.e("MediaMuxerWrapper", "stop", e);
            }
            muxer.release();
        }
    }
}
