/*
 * Records a square video from a camera preview, plays it back, and uploads it with a caption and
 * category as a Parse "Post". The record button runs onRecordClick, which may first show the terms
 * dialog; startRecording then counts down three seconds before StartRecordingTask starts the muxer
 * off the main thread. A handler post calls run after 60 seconds, which stops the recording
 * through onRecordClick. Stopping nulls mMuxer, so each recording gets a new muxer and output
 * path. onUploadVideoClick checks the file, the state and the category, runs SendVideoTask, saves
 * the Post from its listener, and then opens home one second later.
 */
package com.wellenor.androidapp.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wellenor.androidapp.Adapters.CategoriesListAdapter;
import com.wellenor.androidapp.Encoder.MediaAudioEncoder;
import com.wellenor.androidapp.Encoder.MediaEncoder;
import com.wellenor.androidapp.Encoder.MediaMuxerWrapper;
import com.wellenor.androidapp.Encoder.MediaVideoEncoder;
import com.wellenor.androidapp.Interfaces.SendVideoListener;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.popups.DialogAsk;
import com.wellenor.androidapp.task.SendVideoTask;
import com.wellenor.androidapp.util.PreferencesUtil;
import com.wellenor.androidapp.view.CameraGLView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

public class UploadVideoActivity extends BaseActivity implements Runnable {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_CODE = 1001;
    private CameraGLView mCameraView;
    private MediaMuxerWrapper mMuxer;
    private SendVideoTask sendVideoTask;
    private String outputFilePath;
    private ImageView recordButton;
    private ImageView playButton;
    private VideoView mVideoView;
    private TextView counterDown;
    private ProgressBar progressBar;
    private ImageView changeCameraButton;
    /**
     * True from the end of the three-second countdown until onRecordClick stops; it decides
     * whether the record button starts or stops, and it blocks upload meanwhile.
     */
    private boolean isRecording;
    /**
     * Checked before uploading, and reset to false whenever a recording stops.
     */
    private boolean videoAlreadyUploaded;
    /**
     * Playback position in ms, saved when a touch pauses the preview; onPlayVideoClick seeks back
     * to it.
     */
    private int videoCurrentPosition;
    private CountDownTimer timerProgress;
    /**
     * Count of 500 ms ticks in the current recording, used both as the progress bar value and to
     * compute the seconds left.
     */
    private int progressStatus = 0;
    private AppCompatActivity app;
    /**
     * Package-visible so the save callback and the redirect task in this package can create and
     * cancel it.
     */
    Timer timer;
    private Boolean isUpload = false;
    /**
     * Main-thread handler that holds the 60-second auto-stop post; clearing its callbacks cancels
     * that post.
     */
    private Handler handler;
    private EditText caption;
    private Spinner category;
    private MediaPlayer player;
    private Button backBtn;
    private Button categoryBtn;
    private CategoriesListAdapter categoriesAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);

        this.app = this;
        isRecording = false;
        videoAlreadyUploaded = false;
        mCameraView = (CameraGLView) findViewById(R.id.camera_view);
        mCameraView.setScaleMode(CameraGLView.SCALE_CROP_CENTER);
        mCameraView.setZOrderOnTop(false);
        // The view width is only known after layout, so the listener runs once, removes itself,
        // and sets a square video size of width by width.
        mCameraView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mCameraView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mCameraView.setVideoSize(mCameraView.getWidth(), mCameraView.getWidth());
            }
        });
        mVideoView = (VideoView) findViewById(R.id.vv_preview);
        // Tapping the playing preview pauses it and stores the position; returning false lets the
        // touch pass on to the view.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    videoCurrentPosition = mVideoView.getCurrentPosition();
                }
                return false;
            }
        });
        backBtn = (Button) findViewById(R.id.back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        playButton = (ImageView) findViewById(R.id.iv_play);
        recordButton = (ImageView) findViewById(R.id.iv_record_videos_record);
        recordButton.setImageResource(R.drawable.ic_action_record_stop);

        category = (Spinner) findViewById(R.id.sp_videos_category);
         /*Categ opts*/
        categoriesAdapter = new CategoriesListAdapter(this, R.string.genre);
        categoriesAdapter.reloadCategories();
        category.setAdapter(categoriesAdapter);

        categoryBtn = (Button) findViewById(R.id.categoryBtn);
        categoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UploadVideoActivity.this, CategoryActivity.class);
                startActivity(intent);
            }
        });

        caption = (EditText) findViewById(R.id.caption);

        // This resource-backed adapter replaces the categories adapter as the spinner's adapter;
        // the category that gets uploaded is read from categoryBtn's text.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.categories, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        category.setAdapter(adapter);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Max is 118 against about 120 half-second ticks in the 60-second progress timer, so the
        // bar reaches its maximum shortly before recording stops.
        progressBar.setMax(118);
        counterDown = (TextView) findViewById(R.id.tv_counter_down);

        changeCameraButton = (ImageView) findViewById(R.id.iv_change_camera);
        changeCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either preference value leads to switchCamera; when there is no camera view, the
                // activity relaunches itself after clearing pending handler posts.
                if (mCameraView != null) {
                    if (PreferencesUtil.getInstance(UploadVideoActivity.this).getSelectedCamera() == 0) {
                        mCameraView.switchCamera();
                    } else {
                        mCameraView.switchCamera();
                    }
                } else {
                    if (PreferencesUtil.getInstance(UploadVideoActivity.this).getSelectedCamera() == 0) {

                        //newcamera_switch
                        handler.removeCallbacksAndMessages(null);
                        startActivity(new Intent(UploadVideoActivity.this,
                                UploadVideoActivity.class));
                        finish();
                    } else {

                        //newcamera_switch
                        handler.removeCallbacksAndMessages(null);
                        startActivity(new Intent(UploadVideoActivity.this,
                                UploadVideoActivity.class));
                        finish();

                    }
                }
            }
        });

        // Created here, before any recording can post the auto-stop to it.
        handler = new Handler();
    /*Request permissions if any of them is missing*/
        if (Build.VERSION.SDK_INT >= 23 && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
            // On API 23 and later, any one missing permission requests all four at once; otherwise
            // the camera layout is shown directly.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_CODE);
        } else {
            showRecordLayout();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // A category name left in GlobalVariables.catName is shown on the button and then cleared,
        // so it is applied only once.
        if (GlobalVariables.catName != null) {
            categoryBtn.setText(GlobalVariables.catName);
            GlobalVariables.catName = null;
        }
        categoriesAdapter.getCount();
        mCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends any recording in progress by stopping the muxer before the
        // camera view pauses.
        stopRecording2();
        mCameraView.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the empty catch absorbs that.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // Each denied permission shows its own dialog, whose button finishes this screen
                // and opens home; showRecordLayout still runs after the loop, whatever the
                // results.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        final DialogAsk askPermissions = new DialogAsk(app, "Alert", "We need camera access.");
                        askPermissions.setYesOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                                startActivity(new Intent(UploadVideoActivity.this, HomeActivity.class));
                            }
                        });
                        askPermissions.show();
                    }
                }
                showRecordLayout();
                break;
        }
    }

    /**
     * Posted to the handler for 60 seconds after recording starts; because isRecording is then
     * true, onRecordClick stops the recording.
     */
    @Override
    public void run() {
        onRecordClick(null);
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void onUploadVideoClick(View view) {
        // Guards run in order: no path yet, file missing or empty, still recording, no category
        // chosen, already uploaded; each shows a toast and stops.
        if (TextUtils.isEmpty(outputFilePath)) {
            showToast(getString(R.string.record_first));
            return;
        }

        File file = new File(outputFilePath);
        if (!file.exists() || file.length() == 0) {
            showToast(getString(R.string.record_first));
            return;
        }

        if (isRecording) {
            showToast(getString(R.string.wait_finish_record));
            return;
        }

        // Empty text or the literal "Select Category" counts as no selection.
        if (categoryBtn.getText().toString().contentEquals("") || categoryBtn.getText().toString().contentEquals("Select Category")) {
            showToast(getString(R.string.select_genre));
        } else if (videoAlreadyUploaded) {
            showToast(getString(R.string.video_already_uploaded));
        } else {
            showProgress(getString(R.string.uploading_wait));
      /*Start SendVideoTask*/
            sendVideoTask = new SendVideoTask();
            // The task gets the file path and this activity, and it reports back through the
            // listener with the uploaded video and image ParseFiles.
            sendVideoTask.outputFilePath = outputFilePath;
            sendVideoTask.app = this;
            sendVideoTask.listener = new SendVideoListener() {
                @Override
                public void videoFinish(Boolean success, ParseFile video, ParseFile image) {
                    if (success) {
                        // The caption text fills both titulo and caption; the counters start at
                        // zero and the post is linked to the current Parse user.
                        final ParseObject post = new ParseObject("Post");
                        post.put("media", video);
                        post.put("imagen", image);
                        post.put("mediaType", "video");
                        post.put("titulo", caption.getText().toString());
                        post.put("caption", caption.getText().toString());
                        post.put("accountType", GlobalVariables.accountType);
                        post.put("user", ParseUser.getCurrentUser());
                        post.put("postCategory", categoryBtn.getText().toString());
                        post.put("postCategory", categoryBtn.getText().toString());
                        post.put("views", 0);
                        post.put("comments", 0);
                        post.put("likes", 0);
                        post.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                dismissProgress();
                                if (e == null) {
                                    // Go back to the home screen one second after saving
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(UploadVideoActivity.this, HomeActivity.class);
                                            // CLEAR_TASK with NEW_TASK replaces the whole task
                                            // with HomeActivity, so pressing back does not return
                                            // here.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    }, 1000);
                                } else {
                                    Log.wtf("error parse", e);
                                }
                            }
                        });
                    } else {
                        // On failure only the progress indicator is removed, and the recording
                        // stays available to retry.
                        dismissProgress();
                    }
                }
            };
            sendVideoTask.execute();
        }
    }

    public void onPlayVideoClick(View view) {
        // Playback starts only when a path exists and nothing is playing; otherwise a tap on play
        // pauses the video.
        File file = TextUtils.isEmpty(outputFilePath) ? null : new File(outputFilePath);
        if (file != null && !mVideoView.isPlaying()) {
            if (prepareVideoPreview()) {
                mVideoView.seekTo(videoCurrentPosition);
                mVideoView.start();
                mVideoView.requestFocus();
                // When playback ends, the play button returns so the user can play again.
                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        showPlayLayout();
                    }
                });
            }
        } else {
            mVideoView.pause();
        }
    }

    public void onCancelClick(View view) {
        // Relaunches a fresh instance of this screen and finishes the current one, which discards
        // the recording state.
        startActivity(new Intent(UploadVideoActivity.this, UploadVideoActivity.class));
        finish();
    }

    /**
     * Toggles recording. Stopping cancels the timers and pending auto-stop; starting goes through
     * the terms dialog first until the terms have been accepted.
     */
    public void onRecordClick(View view) {
        if (isRecording) {

            // The stop branch cancels the progress timer, resets the counter and the bar, and
            // removes every pending handler post, including the 60-second auto-stop, so run cannot
            // stop again later.
            if (timerProgress != null)
                timerProgress.cancel();
            progressBar.setProgress(0);
            counterDown.setText("");
            progressStatus = 0;
            handler.removeCallbacksAndMessages(null);
      /*Stop recording*/
            stopRecording2();
      /*Change button to stop*/
            recordButton.setImageResource(R.drawable.ic_action_record_stop);

            isRecording = false;
            videoAlreadyUploaded = false;
            showPlayLayout();
        } else {
            // While the terms preference is set, the dialog is shown with accept and decline
            // buttons, and only accepting starts recording.
            if (PreferencesUtil.getInstance(this).showUploadTerms()) {
                onUploadInfoClick(null);
            } else {
                startRecording();
            }
        }
    }

    private void startRecording() {
    /*Start recording*/
        showRecordLayout();
    /*Open camera and start preview*/
        mCameraView.restartCamera();
    /*Start timer to indicate video cut*/
        new CountDownTimer(4000, 1000) {
            // The timer runs 4000 ms with 1000 ms ticks: millisUntilFinished near 3999, 2999 and
            // 1999 gives 3, 2 and 1 after integer division, which swaps the button image each
            // second.
            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished / 1000);

                if (seconds == 3) {
                    recordButton.setImageResource(R.drawable.three);
                } else if (seconds == 2) {
                    recordButton.setImageResource(R.drawable.two);
                } else if (seconds == 1) {
                    recordButton.setImageResource(R.drawable.one);
                }
            }

            public void onFinish() {
                progressBar.setProgress(0);
                counterDown.setText("");
                // Recording starts only after the countdown; the muxer setup runs on a pool thread
                // through startRecordingTask.
                startRecordingTask();
                recordButton.setImageResource(R.drawable.ic_action_recording);

                isRecording = true;
                // Schedules run after 60 s, the same length as the progress timer, so recording
                // stops automatically.
                handler.postDelayed(UploadVideoActivity.this, 60000);
                timerProgress = new CountDownTimer(60000, 500) {
                    public void onTick(long millisUntilFinished) {
                        // Sets the bar to the current count and then increments it. First tick:
                        // the count becomes 1 and value = 119*60/120 = 59, shown as "0:59". At
                        // count 110, value = 10*60/120 = 5, shown as "0:05".
                        progressBar.setProgress(progressStatus++);
                        int value = (120 - progressStatus) * 60 / 120;
                        if (value == 60) {
                            counterDown.setText("1:00");
                        } else {
                            counterDown.setText(value >= 10 ? "0:" + value : "0:0" + value);
                        }
                    }

                    public void onFinish() {
                        progressBar.setProgress(0);
                        counterDown.setText("");
                    }
                };
                timerProgress.start();
            }
        }.start();

        // The countdown sound plays alongside the visual countdown; onDestroy stops and releases
        // the player held here.
        player = MediaPlayer.create(this, R.raw.countdown_sound);
        player.start();
    }

    private void showRecordLayout() {
        // Resumes the camera preview and hides playback and the play button.
        mCameraView.onResume();
        mCameraView.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
    }

    private void showPlayLayout() {
        // Pauses the camera and hides both views, showing only the play button until the user
        // starts playback.
        mCameraView.onPause();
        mCameraView.setVisibility(View.INVISIBLE);
        mVideoView.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the camera for the video view and loads outputFilePath; it returns true in every case.
     */
    private boolean prepareVideoPreview() {
        mCameraView.onPause();
        mCameraView.setVisibility(View.INVISIBLE);
        mVideoView.setVisibility(View.VISIBLE);

        playButton.setVisibility(View.GONE);
        mVideoView.setVideoPath(outputFilePath);
        mVideoView.setKeepScreenOn(true);
        mVideoView.requestFocus();
        return true;
    }

    public void onUploadInfoClick(View view) {
    /*Start help dialog*/
        // custom dialog
        Toast.makeText(this, "dialog", Toast.LENGTH_LONG).show();
        // When called with a null view from onRecordClick, the accept and decline buttons stay
        // visible; from the info button the view is non-null and only OK remains.
        termsDialog = new Dialog(this);
        termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termsDialog.setContentView(R.layout.dialog_terms);
        termsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        Button acceptButton = (Button) termsDialog.findViewById(R.id.acceptBtn);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsDialog.dismiss();
                // Accepting clears the terms preference, so later record taps go straight to
                // startRecording.
                PreferencesUtil.getInstance(UploadVideoActivity.this).showUploadTerms(false);
                startRecording();
            }
        });

        Button declinedBtn = (Button) termsDialog.findViewById(R.id.declinedBtn);
        declinedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsDialog.dismiss();
            }
        });

        Button okBtn = (Button) termsDialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsDialog.dismiss();
            }
        });
        if (view != null) {
            acceptButton.setVisibility(View.GONE);
            declinedBtn.setVisibility(View.GONE);
        }
        termsDialog.show();
    }

    Dialog termsDialog;

    /**
     * Handles only CONNECTIVITY_ACTION, and does nothing for it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the MediaPlayer created by startRecording, stopping it first if the sound is
        // still playing.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
    }

    private class StartRecordingTask extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... integers) {
            try {
                // A muxer is created only when none exists; stopRecording2 nulls it, so each new
                // recording makes a new .mov file and updates outputFilePath from this background
                // thread.
                if (mMuxer == null) {
                    mMuxer = new MediaMuxerWrapper(".mov");
                    outputFilePath = mMuxer.getOutputPath();
                    // integers carry the width and height, and both come from the camera view's
                    // video width, so the encoded frames are square; the encoders are built
                    // against the muxer and not kept here.
                    new MediaVideoEncoder(mMuxer, mMediaEncoderListener, integers[0], integers[1]);
                    new MediaAudioEncoder(mMuxer, mMediaEncoderListener);
                }
                mMuxer.prepare();
                mMuxer.startRecording();
            } catch (final IOException e) {
                // An IOException is only logged; the task returns true either way.
                Log.e("", "startCapture:", e);
            }
            return true;
        }
    }


    private void startRecordingTask() {
        new StartRecordingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCameraView.getVideoWidth(), mCameraView.getVideoWidth());
    }

    private void stopRecording2() {
        // Calling again does nothing, because mMuxer is null after the first stop.
        if (mMuxer != null) {
            mMuxer.stopRecording();
            mMuxer = null;
        }
    }

    /**
     * Hands the video encoder to the camera view once it is prepared and clears it when that
     * encoder stops; audio encoders are ignored.
     */
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(final MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder)
                mCameraView.setVideoEncoder((MediaVideoEncoder) encoder);
        }

        @Override
        public void onStopped(final MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder)
                mCameraView.setVideoEncoder(null);
        }
    };

    /**
     * Each overload resolves its text and delegates to showAlert(String, listener).
     */
    protected void showAlert(int resId) {
        showAlert(getResources().getString(resId), null);
    }

    protected void showAlert(int resId, DialogInterface.OnClickListener listener) {
        showAlert(getResources().getString(resId), listener);
    }

    protected void showAlert(String message) {
        showAlert(message, null);
    }

    /**
     * Inflates a single-message layout into a non-cancelable dialog with a transparent window;
     * only tapping the close view dismisses it.
     */
    protected void showAlert(String message, DialogInterface.OnClickListener listener) {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_one_option, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_dialog_message);
        tvMessage.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();

        view.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });
    }

    ParseFile parsePicFile;
    ParseFile mediaFile;
}
