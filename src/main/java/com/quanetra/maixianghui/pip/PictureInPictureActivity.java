/*
 * Plays a video in a picture-in-picture window, launched with extras for the video id, access
 * credentials, start time, cover id and video id. On API 26 and up, onCreate enters PiP and
 * prepares playback, and each player state change replaces the window's single play or pause
 * action. A non-exported receiver handles those action clicks and the finish and lifecycle
 * broadcasts from RNPictureInPictureModule; the lifecycle ones set or clear isAppBackground or,
 * for DESTROY, finish the activity. When the window leaves PiP, the activity finishes at once if
 * the app was marked background; otherwise it first broadcasts the cover id, video id and position
 * back to the module.
 */
package com.quanetra.maixianghui.pip;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quanetra.maixianghui.R;
import com.quanetra.maixianghui.pip.widget.MovieView;

import java.util.ArrayList;
import java.util.List;

/**
 * 画中画Activity
 */
public class PictureInPictureActivity extends AppCompatActivity {

    private static final String TAG = "PictureInPicture";

    // Intent action for media controls from Picture-in-Picture mode.
    public static final String ACTION_MEDIA_CONTROL = "media_control";
    // Intent for extra data
    public static final String EXTRA_CONTROL_TYPE = "control_type";
    public static final String EXTRA_APP_LIFECYCLE_TYPE = "app_lifecycle_type";
    public static final String ACTION_APP_LIFECYCLE = "action_app_lifecycle";
    /**
     * Public so RNPictureInPictureModule can send it; play and pause stay private because only the
     * PiP action PendingIntents built here carry them.
     */
    public static final int CONTROL_TYPE_FINISH = 3;
    private static final int CONTROL_TYPE_PLAY = 1;
    private static final int CONTROL_TYPE_PAUSE = 2;
    /**
     * Values of EXTRA_APP_LIFECYCLE_TYPE: STOP and RESUME only toggle isAppBackground, while
     * DESTROY finishes the activity.
     */
    public static final int APP_LIFECYCLE_TYPE_STOP = 4;
    public static final int APP_LIFECYCLE_TYPE_RESUME = 5;
    public static final int APP_LIFECYCLE_TYPE_DESTROY = 6;

    /**
     * Separate request codes keep the play and pause PendingIntents distinct, since extras are
     * ignored when matching them and a shared code would return the earlier intent with its old
     * control type.
     */
    private static final int REQUEST_PLAY = 1;
    private static final int REQUEST_PAUSE = 2;

    private Context context;

    private MovieView mMovieView;

    /**
     * Echoed back in the full-screen broadcast when PiP ends; they stay -1 if the launch intent
     * lacks them or the preparation branch in onCreate was skipped.
     */
    private int coverId = -1;
    private int videoId = -1;
    /**
     * Flipped by lifecycle broadcasts; decides on PiP exit whether to finish silently or report
     * back first.
     */
    private boolean isAppBackground = false; // 是否App进入后台

    private MovieView.MovieListener mMovieListener = new MovieView.MovieListener() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onStateChanged(int state) {
            // state 3 shows the pause action, any other state the play action
            if (state == 3) {
                // Clicking this action broadcasts CONTROL_TYPE_PAUSE, which mReceiver turns into
                // mMovieView.pause().
                updatePictureInPictureActions(R.drawable.ic_pause_24dp,
                        "pause", CONTROL_TYPE_PAUSE, REQUEST_PAUSE);
            } else {
                // Clicking this one broadcasts CONTROL_TYPE_PLAY, which mReceiver turns into
                // mMovieView.start().
                updatePictureInPictureActions(R.drawable.ic_play_arrow_24dp,
                        "play", CONTROL_TYPE_PLAY, REQUEST_PLAY);
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; a missing or unknown type reads as 0
     * and matches no case, so it is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (ACTION_MEDIA_CONTROL.equals(intent.getAction())) {
                int controlType = intent.getIntExtra(EXTRA_CONTROL_TYPE, 0);
                switch (controlType) {
                    case CONTROL_TYPE_FINISH:
                        finish();
                        break;
                    case CONTROL_TYPE_PAUSE:
                        mMovieView.pause();
                        break;
                    case CONTROL_TYPE_PLAY:
                        mMovieView.start();
                        break;
                }
            } else if (ACTION_APP_LIFECYCLE.equals(intent.getAction())) {
                Log.d(TAG, "onPictureInPictureModeChanged: ACTION_APP_LIFECYCLE isAppBackground = " + isAppBackground);
                int type = intent.getIntExtra(EXTRA_APP_LIFECYCLE_TYPE, 0);
                switch (type) {
                    case APP_LIFECYCLE_TYPE_DESTROY:
                        finish();
                        break;
                    case APP_LIFECYCLE_TYPE_STOP:
                        isAppBackground = true;
                        break;
                    case APP_LIFECYCLE_TYPE_RESUME:
                        isAppBackground = false;
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.picture_in_picture);
        context = this;

        mMovieView = findViewById(R.id.movie);

        // Playback is set up only on this branch: below API 26, or if already in PiP, the movie
        // view gets no listener and no video.
        if (isBuildVersionEnable() && !isInPictureInPictureMode()) {
            // Preparation below still runs even if enterPictureInPicture did nothing because the
            // device lacks the PiP feature.
            enterPictureInPicture();
            // 默认开始播放
            String vid = getIntent().getStringExtra("vid");
            String accessKeyId = getIntent().getStringExtra("accessKeyId");
            String accessKeySecret = getIntent().getStringExtra("accessKeySecret");
            // Absent extras leave currentTime at 0 and both ids at -1.
            int currentTime = getIntent().getIntExtra("currentTime", 0);
            coverId = getIntent().getIntExtra("coverId", -1);
            videoId = getIntent().getIntExtra("videoId", -1);
            // The listener is attached before prepareVideo so state callbacks raised while
            // preparing can already update the PiP action.
            mMovieView.setMovieListener(mMovieListener);
            mMovieView.prepareVideo(vid, accessKeyId, accessKeySecret, currentTime);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MEDIA_CONTROL);
        intentFilter.addAction(ACTION_APP_LIFECYCLE);
        // Not exported, so only broadcasts from this app, such as the module's and the PiP action
        // PendingIntents built here, are delivered.
        ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        // Below API 26 nothing happens here; in PiP, onPause is expected as the window shrinks, so
        // playback is forced on instead of paused.
        if (isBuildVersionEnable()) {
            if (isInPictureInPictureMode()) {
                // keep playing
                if (mMovieView != null) {
                    mMovieView.start();
                }
            } else {
                if (mMovieView != null) {
                    mMovieView.pause();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        if (mMovieView != null) {
            mMovieView.stop();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        unregisterReceiver(mReceiver);

        if (mMovieView != null) {
            mMovieView.closeVideo();
        }
    }

    /**
     * 是否打开画中画
     */
    private boolean isBuildVersionEnable() {
        // API 26 is where PictureInPictureParams and RemoteAction first exist, so each PiP call
        // made here is gated on this.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 进入画中画模式
     */
    private void enterPictureInPicture() {
        if (isBuildVersionEnable()) {
            if (hasSystemFeature() && mMovieView != null) {
                // Default params carry no actions; the first onStateChanged callback adds the play
                // or pause button.
                enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
            }
        }
    }

    /**
     * 硬件支持画中画
     */
    private boolean hasSystemFeature() {
        if (isBuildVersionEnable()) {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                return pm.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
            }
        }

        return false;
    }

    /**
     * update the action in PIP Window
     *
     * @param iconId       The icon to be used
     * @param title        The title text.
     * @param controlType  ,to call the broadcast receiver to handle the action
     * @param requestCode, to differentiate on different action.
     */

    void updatePictureInPictureActions(
            @DrawableRes int iconId, String title, int controlType, int requestCode) {
        if (!isBuildVersionEnable()) {
            return;
        }
        // Built fresh with a single action, so each call replaces rather than adds to the previous
        // button.
        final List<RemoteAction> actions = new ArrayList<>();
        // This is the PendingIntent that is invoked when a user clicks on the action item.
        final PendingIntent intent =
                PendingIntent.getBroadcast(
                        PictureInPictureActivity.this,
                        requestCode,
                        new Intent(ACTION_MEDIA_CONTROL)
                                .setPackage(getPackageName())
                                .putExtra(EXTRA_CONTROL_TYPE, controlType),
                        PendingIntent.FLAG_IMMUTABLE);

        final Icon icon = Icon.createWithResource(PictureInPictureActivity.this, iconId);
        actions.add(new RemoteAction(icon, title, title, intent));

        PictureInPictureParams.Builder mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
        mPictureInPictureParamsBuilder.setActions(actions);
        setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
    }

    /*
     * 画中画状态切换
     * */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        // Entering PiP needs no work here; only leaving it ends this activity, in both branches.
        if (!isInPictureInPictureMode) {
            if (isAppBackground) { // 如果App在后台， 则关闭画面
                finish();
                return;
            }

            // Position defaults to 0 when no view exists and is narrowed to int for the broadcast
            // extra.
            int currentTime = 0;
            if (mMovieView != null) {
                currentTime = (int) mMovieView.getCurrentPosition();
            }
            // 退出时，返回播放状态
            Intent intent = new Intent();
            // Received by RNPictureInPictureModule's static receiver, which forwards these values
            // to JS as EventPIPFullScreen.
            intent.setAction(RNPictureInPictureModule.ACTION_PIP_FULL_SCREEN);
            intent.setPackage(getPackageName());
            intent.putExtra(RNPictureInPictureModule.EXTRA_COVER_ID, coverId);
            intent.putExtra(RNPictureInPictureModule.EXTRA_VIDEO_ID, videoId);
            intent.putExtra(RNPictureInPictureModule.EXTRA_PLAY_RECORD, currentTime);
            sendBroadcast(intent);
            finish();
        }
    }
}
