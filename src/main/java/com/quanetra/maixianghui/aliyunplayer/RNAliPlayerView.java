/*
 * A LinearLayout that React Native mounts as the player view; RNAliPlayerViewManager adds the
 * SurfaceView the player draws into as its only child.
 */
package com.quanetra.maixianghui.aliyunplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 播放器容器视图，内部承载SurfaceView
 */
public class RNAliPlayerView extends LinearLayout {

    public RNAliPlayerView(Context context) {
        super(context);
    }

    public RNAliPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RNAliPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
