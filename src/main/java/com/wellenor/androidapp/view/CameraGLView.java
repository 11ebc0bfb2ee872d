/*
 * Renders the live camera preview through OpenGL ES 2 on the GLSurfaceView's GL thread. That
 * thread owns the camera, the SurfaceTexture, the shader program and the encoder's EGL surface.
 * Camera and encoder changes are posted to it with queueEvent, while the scale mode and video size
 * are volatile fields it reads. onSurfaceCreated builds the external texture, SurfaceTexture and
 * program, then opens the camera. Each new camera frame calls requestRender, and onDrawFrame
 * latches the frame, draws it into the view, and passes drawToEncoder to the encoder when one is
 * set. draw scales a full-screen quad to keep the picture's aspect.
 */
package com.wellenor.androidapp.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;

import com.wellenor.androidapp.Encoder.MediaVideoEncoder;
import com.wellenor.androidapp.util.PreferencesUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

// Camera preview drawn with OpenGL ES 2: shows the camera's SurfaceTexture and, while a
// MediaVideoEncoder is set, draws each frame (cropped to the video size) into the encoder's surface.
public class CameraGLView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    // Fills the view and crops the overflow; any other scale mode fits the whole picture in.
    public static final int SCALE_CROP_CENTER = 3;

    private static final String TAG = "CameraGLView";
    // Encoders want sizes in multiples of 16; the cap keeps the video within what phones encode.
    private static final int MAX_VIDEO_SIZE = 720;
    /**
     * Extra key in the config request below. Its place in the attribute array is what the fallback
     * edits.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Longest side allowed for the preview size that startCamera picks.
     */
    private static final int MAX_PREVIEW_SIDE = 1280;

    /**
     * Scales the quad by uMvp and maps texture coordinates through uTex, which holds the
     * SurfaceTexture's transform for the current frame.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMvp;\n"
                    + "uniform mat4 uTex;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = uMvp * aPosition;\n"
                    + "  vTexCoord = (uTex * aTexCoord).xy;\n"
                    + "}\n";
    /**
     * Camera frames arrive as an external OES texture, so sampling needs this extension and
     * samplerExternalOES rather than sampler2D.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";
    /**
     * The four corners of clip space in triangle-strip order. QUAD_TEX pairs each corner with the
     * matching texture corner.
     */
    private static final FloatBuffer QUAD = floats(-1, -1, 1, -1, -1, 1, 1, 1);
    private static final FloatBuffer QUAD_TEX = floats(0, 0, 1, 0, 0, 1, 1, 1);

    /**
     * Written on the UI thread and read on the GL thread, hence volatile.
     */
    private volatile int scaleMode;
    /**
     * 480 is already a multiple of 16 and is used until setVideoSize is called.
     */
    private volatile int videoWidth = 480;

    // Used on the GL thread only.
    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private int texture;
    private int program;
    private int mvpLocation;
    private int texLocation;
    private int positionLocation;
    private int texCoordLocation;
    private int viewWidth;
    private int viewHeight;
    // Size of the camera picture as shown, after rotation.
    private int imageWidth;
    private int imageHeight;
    /**
     * Refreshed on every frame from the SurfaceTexture before drawing.
     */
    private final float[] texMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private MediaVideoEncoder videoEncoder;
    /**
     * Created by drawToEncoder for the current encoder. It is destroyed whenever the encoder
     * changes or the view pauses.
     */
    private EGLSurface encoderSurface;

    public CameraGLView(Context context) {
        this(context, null);
    }

    public CameraGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLES 2 is needed for the shaders used by draw.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new EGLConfigChooser() {
            @Override
            public javax.microedition.khronos.egl.EGLConfig chooseConfig(EGL10 egl,
                    javax.microedition.khronos.egl.EGLDisplay display) {
                // RGB888, GLES 2, and recordable (drawable into a MediaCodec surface) when there is one.
                int[] attributes = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL10.EGL_NONE};
                javax.microedition.khronos.egl.EGLConfig[] configs = new javax.microedition.khronos.egl.EGLConfig[1];
                int[] count = new int[1];
                // Asks for at most one match. A count of 0 means no config is both recordable and
                // RGB888 with GLES 2.
                if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
                    // Index 8 holds the EGL_RECORDABLE_ANDROID key. Putting EGL_NONE there ends
                    // the list early, so the retry no longer asks for a recordable config.
                    attributes[8] = EGL10.EGL_NONE;
                    egl.eglChooseConfig(display, attributes, configs, 1, count);
                }
                return configs[0];
            }
        });
        setRenderer(this);
        // Frames are drawn only on requestRender, which onFrameAvailable calls once for each
        // camera frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setScaleMode(int mode) {
        scaleMode = mode;
        // Redraws now rather than waiting for the next camera frame.
        requestRender();
    }

    /**
     * Size of the recorded video, rounded down to a multiple of 16 and capped at MAX_VIDEO_SIZE.
     * The video is square: the caller gives getVideoWidth() to the encoder as width and height, so
     * only the width is kept.
     */
    public void setVideoSize(int width, int height) {
        // For example, 1080 is capped to 720, and 720 / 16 * 16 stays 720. 500 becomes 31 * 16 =
        // 496. 10 becomes 0, which the max lifts to 16.
        videoWidth = Math.max(16, Math.min(width, MAX_VIDEO_SIZE) / 16 * 16);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Frames go to this encoder's input surface from now on; null stops that.
     */
    public void setVideoEncoder(final MediaVideoEncoder encoder) {
        // encoderSurface is an EGL object of the GL thread, so the swap is done there.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // The old surface belongs to the previous encoder's input surface. drawToEncoder
                // creates a new one on the first frame after the swap.
                releaseEncoderSurface();
                videoEncoder = encoder;
            }
        });
    }

    /**
     * Opens the camera again (with the selected facing) and restarts the preview.
     */
    public void restartCamera() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // startCamera returns early while a camera is open, so the camera must be stopped
                // first.
                stopCamera();
                startCamera();
            }
        });
    }

    /**
     * Toggles between the back (0) and front (1) camera, kept in PreferencesUtil.
     */
    public void switchCamera() {
        PreferencesUtil preferences = PreferencesUtil.getInstance(getContext());
        // Any stored value other than 0 becomes 0.
        preferences.setSelectedCamera(preferences.getSelectedCamera() == 0 ? 1 : 0);
        restartCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the camera if it is not open yet, e.g. once the permission has been granted.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                startCamera();
            }
        });
    }

    @Override
    public void onPause() {
        // Runs on the GL thread before it pauses; pausing also drops the GL context.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                stopCamera();
                releaseEncoderSurface();
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
            }
        });
        super.onPause();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Triggers one render for each frame the camera delivers.
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, javax.microedition.khronos.egl.EGLConfig config) {
        // The external texture the SurfaceTexture streams into. A new GL context needs a new one,
        // which is why it is built here.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Bound to the texture just made, so updateTexImage fills that texture.
        surfaceTexture = new SurfaceTexture(texture);
        surfaceTexture.setOnFrameAvailableListener(this);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        mvpLocation = GLES20.glGetUniformLocation(program, "uMvp");
        texLocation = GLES20.glGetUniformLocation(program, "uTex");
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");

        // Runs last because startCamera needs surfaceTexture, and it returns early if the camera
        // is already open.
        startCamera();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // Stored for onDrawFrame's viewport.
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Before the surface is created, or after onPause has released the SurfaceTexture, only
        // black is drawn.
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest camera frame into the texture. This has to run on the GL thread that
        // owns the texture.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        // Set on every frame because drawToEncoder leaves the viewport at the encoder's size.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        draw(viewWidth, viewHeight, scaleMode == SCALE_CROP_CENTER);
        if (videoEncoder != null) {
            // Only the runnable is handed over here. The encoder decides when it runs.
            videoEncoder.encodeFrame(drawToEncoder);
        }
    }

    // Draws the current frame into the encoder's surface (made on first use in this GL context),
    // stamped with the time on the clock the audio uses, then goes back to the view's surface.
    private final Runnable drawToEncoder = new Runnable() {
        @Override
        public void run() {
            // The view's current display, context and surfaces are saved so they can be restored
            // after drawing to the encoder. This needs a thread on which the view's context is
            // current.
            EGLDisplay display = EGL14.eglGetCurrentDisplay();
            EGLContext context = EGL14.eglGetCurrentContext();
            EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            // Created once for each encoder, and reused until releaseEncoderSurface clears it.
            if (encoderSurface == null) {
                int[] id = new int[1];
                // Looks up the config id of the view's context. Choosing that exact config makes
                // the window surface usable with the same context in eglMakeCurrent.
                EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, id, 0);
                EGLConfig[] configs = new EGLConfig[1];
                int[] count = new int[1];
                EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, id[0], EGL14.EGL_NONE}, 0,
                        configs, 0, 1, count, 0);
                encoderSurface = EGL14.eglCreateWindowSurface(display, configs[0], videoEncoder.getInputSurface(),
                        new int[]{EGL14.EGL_NONE}, 0);
            }
            int[] width = new int[1];
            int[] height = new int[1];
            // The surface's actual size is read rather than videoWidth, so the viewport matches
            // the encoder's surface.
            EGL14.eglQuerySurface(display, encoderSurface, EGL14.EGL_WIDTH, width, 0);
            EGL14.eglQuerySurface(display, encoderSurface, EGL14.EGL_HEIGHT, height, 0);
            EGL14.eglMakeCurrent(display, encoderSurface, encoderSurface, context);
            GLES20.glViewport(0, 0, width[0], height[0]);
            // The video is always cropped. For example, a 720x720 surface with a 720x1280 picture
            // gives scale max(1, 0.5625) = 1, so scaleY = 1280 / 720 ≈ 1.78 and the top and bottom
            // fall outside the frame.
            draw(width[0], height[0], true);
            EGLExt.eglPresentationTimeANDROID(display, encoderSurface, System.nanoTime());
            // Swapping the buffers hands the drawn frame to the encoder's surface.
            EGL14.eglSwapBuffers(display, encoderSurface);
            // Restores the view's surfaces so that GLSurfaceView's own swap after onDrawFrame goes
            // to the screen.
            EGL14.eglMakeCurrent(display, drawSurface, readSurface, context);
        }
    };

    /**
     * Draws the camera texture into a width x height target, keeping the picture's aspect: cropped
     * to fill it, or fitted inside it.
     */
    private void draw(int width, int height, boolean crop) {
        // Stays at 1 (stretch to fill) until the camera size and the target size are both known.
        float scaleX = 1;
        float scaleY = 1;
        if (imageWidth > 0 && imageHeight > 0 && width > 0 && height > 0) {
            // Crop uses the larger ratio and fit uses the smaller. For a 720x720 target and a
            // 720x1280 picture, fit gives 0.5625, so scaleX = 0.5625 and scaleY = 1, leaving bars
            // at the sides.
            float scale = crop ? Math.max((float) width / imageWidth, (float) height / imageHeight)
                    : Math.min((float) width / imageWidth, (float) height / imageHeight);
            scaleX = imageWidth * scale / width;
            scaleY = imageHeight * scale / height;
        }
        Matrix.setIdentityM(mvpMatrix, 0);
        // Only x and y are scaled. The quad stays centred because it spans -1 to 1.
        Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texLocation, 1, false, texMatrix, 0);
        // The attribute pointers are set on each draw, since the same program draws to both the
        // view and the encoder.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, QUAD_TEX);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // Four strip vertices make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    // GL thread: opens the selected camera and previews it into the SurfaceTexture, turned to
    // match the screen.
    private void startCamera() {
        // Skips the call when the camera is already open, or when no SurfaceTexture exists yet. In
        // the second case onSurfaceCreated will start the camera later.
        if (camera != null || surfaceTexture == null) {
            return;
        }
        int facing = PreferencesUtil.getInstance(getContext()).getSelectedCamera() == 0
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stays 0 when no camera has the wanted facing.
        int id = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        try {
            // Read again because the loop leaves info holding the last camera it examined.
            Camera.getCameraInfo(id, info);
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            // Keeps the largest size whose longer side is at most MAX_PREVIEW_SIDE. For example,
            // with a current size of 1920x1080 and supported sizes 1920x1080, 1280x720 and
            // 640x480, the result is 1280x720. If no size fits, the current size is kept.
            for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
                if (Math.max(s.width, s.height) <= MAX_PREVIEW_SIDE
                        && (Math.max(size.width, size.height) > MAX_PREVIEW_SIDE || s.width * s.height > size.width * size.height)) {
                    size = s;
                }
            }
            parameters.setPreviewSize(size.width, size.height);
            // Continuous video focus is set only where the camera lists it.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            parameters.setRecordingHint(true);
            camera.setParameters(parameters);

            // The display rotation index times 90 gives 0, 90, 180 or 270 degrees.
            int screen = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation() * 90;
            // For example, on a screen at 0 degrees, a back camera at 90 gives 90, and a front
            // camera at 270 gives (360 - 270) % 360 = 90. The front formula also undoes the
            // mirror.
            int degrees = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - (info.orientation + screen) % 360) % 360
                    : (info.orientation - screen + 360) % 360;
            camera.setDisplayOrientation(degrees);
            // At 90 or 270 degrees the picture is shown rotated, so its width and height swap. For
            // example, 1280x720 becomes 720 wide and 1280 high.
            boolean sideways = degrees % 180 != 0;
            imageWidth = sideways ? size.height : size.width;
            imageHeight = sideways ? size.width : size.height;

            // Frames go to the SurfaceTexture, which calls onFrameAvailable for each one.
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startCamera", e);
            // Releases a camera that opened before the failure. camera returns to null, so a later
            // startCamera tries again.
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The preview is stopped before the camera is released.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void releaseEncoderSurface() {
        if (encoderSurface != null) {
            // Uses the current display, so it has to run on the GL thread. Both callers run there
            // through queueEvent.
            EGL14.eglDestroySurface(EGL14.eglGetCurrentDisplay(), encoderSurface);
            encoderSurface = null;
        }
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floats(float... values) {
        // A direct buffer in native byte order, as GL reads vertex data from native memory.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int i = 0; i < values.length; i++) {
            // Absolute puts leave the position at 0, so glVertexAttribPointer reads from the first
            // value.
            buffer.put(i, values[i]);
        }
        return buffer;
    }
}
