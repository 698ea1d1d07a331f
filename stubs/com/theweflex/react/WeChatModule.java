/*
 * Stand-in for react-native-wechat-lib's WeChatModule (see README): WeChat's sign-in and pay are
 * not rebuilt; the one member called logs what it was handed.
 */
package com.theweflex.react;

import android.content.Intent;
import android.util.Log;

public class WeChatModule {
    public static void handleIntent(Intent intent) {
        Log.i("WeChatModule", "handleIntent " + intent.toUri(0));
    }
}
