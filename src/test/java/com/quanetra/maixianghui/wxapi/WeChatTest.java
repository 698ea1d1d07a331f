/*
 * Checks under Robolectric that both WeChat entry activities, started with an intent holding
 * _wxapi_command_type, finish at once and leave a WeChatModule log line naming that extra. It also
 * checks that the player module's customer-service call returns false while the WeChat SDK logs a
 * failed sendReq.
 */
package com.quanetra.maixianghui.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.quanetra.maixianghui.Host;
import com.quanetra.maixianghui.aliyunplayer.RNAliPlayerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    @Test
    public void entryActivitiesHandTheIntentToWeChatModuleAndFinish() {
        for (Class<? extends Activity> entry : List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
            Intent intent = new Intent().putExtra("_wxapi_command_type", 1);
            Activity activity = Robolectric.buildActivity(entry, intent).create().get();
            assertTrue(activity.isFinishing());
            assertTrue(ShadowLog.getLogsForTag("WeChatModule").stream()
                    .anyMatch(log -> log.msg.contains("_wxapi_command_type")));
            // Cleared each round so the second activity cannot pass on the first one's log line.
            ShadowLog.clear();
        }
    }

    @Test
    public void customerServiceRequestGoesThroughTheSdk() {
        // Launched first so that Host.reactContext() has a context to look the module up in.
        Host.launch();
        RNAliPlayerModule module = Host.reactContext().getNativeModule(RNAliPlayerModule.class);
        // no WeChat here: the SDK refuses the request, says so, and JS learns it
        assertEquals(false, Host.call(module::pullUpTheCustomerServiceConversation));
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq failed")));
    }
}
