/*
 * Hosts the React component named maixianghui and ties the picture-in-picture broadcasts to its
 * own lifetime: the receiver lives from onCreate to onDestroy, and destroying the activity tells
 * any PiP window to close.
 */
package com.quanetra.maixianghui;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.quanetra.maixianghui.pip.PictureInPictureActivity;
import com.quanetra.maixianghui.pip.RNPictureInPictureModule;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "maixianghui";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving PiP reaches JS only through this receiver.
        RNPictureInPictureModule.registerPIPFullScreenReceiver(this);
    }

    @Override
    protected void onDestroy() {
        RNPictureInPictureModule.unregisterPIPFullScreenReceiver(this);
        // An open PiP window closes with the app.
        Intent intent = new Intent(PictureInPictureActivity.ACTION_APP_LIFECYCLE);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra(PictureInPictureActivity.EXTRA_APP_LIFECYCLE_TYPE, PictureInPictureActivity.APP_LIFECYCLE_TYPE_DESTROY);
        sendBroadcast(intent);
        // super.onDestroy runs last, after the receiver is gone and the broadcast has been sent.
        super.onDestroy();
    }
}
