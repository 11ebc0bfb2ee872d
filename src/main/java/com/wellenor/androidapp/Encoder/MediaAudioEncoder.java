/*
 * Encodes microphone sound to AAC for the muxer that owns this encoder. prepare calls createCodec,
 * and startRecording then starts two threads: the base class's drain thread and a capture thread
 * that reads PCM from an AudioRecord. Each chunk queued to the codec calls frameAvailableSoon,
 * which wakes the drain thread to move output into the muxer. Once stopRecording clears the
 * capturing flag, the capture loop ends and queues the end of the stream. The drain thread, in
 * turn, waits for that end before releasing the codec.
 */
package com.wellenor.androidapp.Encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

// AAC encoder fed from the microphone by its own AudioRecord thread while recording.
public class MediaAudioEncoder extends MediaEncoder {

    private static final String TAG = "MediaAudioEncoder";
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /**
     * Bytes per read: 1024 samples of 16-bit mono, about 23 ms of sound at 44100 Hz.
     */
    private static final int CHUNK = 2048;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    MediaCodec createCodec() throws IOException {
        // One channel, which matches the CHANNEL_IN_MONO capture and the two bytes per sample used
        // for timestamps.
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        MediaCodec codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec;
    }

    @Override
    void startRecording() {
        super.startRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "AudioCapture").start();
    }

    @Override
    void endOfInput() {
        // The capture thread queues the end of the stream itself.
    }

    /**
     * Reads 16-bit mono PCM while recording and queues it to the codec, then the end of the stream.
     */
    private void capture() {
        // At least four chunks of room in the recorder's buffer; for example, if the minimum were
        // 1000 bytes, the 2048-byte chunk wins and the buffer is 8192 bytes.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), CHUNK) * 4;
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        byte[] buffer = new byte[CHUNK];
        try {
            record.startRecording();
            while (isCapturing()) {
                int length = record.read(buffer, 0, CHUNK);
                // read returns a negative error code on failure; such reads and empty reads are
                // not queued.
                if (length > 0) {
                    queue(buffer, length, 0);
                }
            }
            // An empty buffer that carries only the end-of-stream flag, which drain(true) on the
            // other thread waits for.
            queue(buffer, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } catch (RuntimeException e) {
            Log.e(TAG, "capture", e);
        } finally {
            record.release();
        }
    }

    private void queue(byte[] data, int length, int flags) {
        boolean end = (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // The end-of-stream buffer may wait up to one second, data only 10 ms; if no input buffer
        // is free in time, nothing is queued.
        int index = codec.dequeueInputBuffer(end ? 1000000 : 10000);
        if (index < 0) {
            return;
        }
        // getInputBuffer gives the buffer cleared.
        ByteBuffer input = codec.getInputBuffer(index);
        input.put(data, 0, length);
        // Time of the chunk's first sample: now, less the chunk's length (2 bytes a sample).
        long presentationTimeUs = System.nanoTime() / 1000 - (length / 2) * 1000000L / SAMPLE_RATE;
        codec.queueInputBuffer(index, 0, length, presentationTimeUs, flags);
        // Wakes the drain thread; after stop it returns false, which is ignored here.
        frameAvailableSoon();
    }
}
