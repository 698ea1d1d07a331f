/*
 * Same handling as WXEntryActivity: hands the launching intent to WeChatModule, then finishes
 * without showing anything.
 */
package com.quanetra.maixianghui.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXPayEntryActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WeChatModule.handleIntent(this.getIntent());

        // Runs only after handleIntent has returned.
        this.finish();
    }

}
