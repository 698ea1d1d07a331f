/*
 * Shared helpers for tests of the launched app. They start MainActivity, reach the React context
 * and view managers through the application's ReactNativeHost, and read what reached JS from the
 * log under ReactContext.JS_TAG. call and await let a test wait for work finished on other threads
 * by idling the main looper between checks. Result is the Promise those waits watch.
 */
package com.quanetra.maixianghui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * What the tests share: the app started as the launcher starts it, and what JS received (the host
 * stand-in writes each JS call to the log).
 */
public final class Host {
    private Host() {
    }

    public static ActivityController<MainActivity> launch() {
        // setup takes the activity through create, start and resume in one go.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static ReactContext reactContext() {
        // This is null until the React instance exists, so launch must come first.
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    public static List<ViewManager> viewManagers() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getOrCreateViewManagers((ReactApplicationContext) reactContext());
    }

    /** Every call that reached JS, e.g. "receiveEvent 7 onEventCallback {event=onPrepared}". */
    public static List<String> js() {
        return ShadowLog.getLogsForTag(ReactContext.JS_TAG).stream().map(log -> log.msg)
                .collect(Collectors.toList());
    }

    /** The JS calls that carry this event name, e.g. "emit onDeviceAdded {uuid=.., ..}". */
    public static List<String> js(String eventName) {
        // Padding both sides with spaces matches whole words only: in "emit onDeviceAdded {..}"
        // the name onDeviceAdded matches, but onDevice would not.
        return js().stream()
                .filter(msg -> (" " + msg + " ").contains(" " + eventName + " "))
                .collect(Collectors.toList());
    }

    /** Calls a module method as JS would and gives what it resolved. */
    public static Object call(Consumer<Promise> method) {
        Result result = new Result();
        // If the method resolves at once the value is ready; if it resolves later from another
        // thread, get waits for it.
        method.accept(result);
        return result.get();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for work done on other threads. */
    public static void await(BooleanSupplier condition) {
        // Polls for at most 5 s, idling the main looper each round so that callbacks posted to it
        // from other threads run.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more after the loop, so a condition that became true right at the deadline
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A promise as JS holds it: the first resolve counts. */
    public static class Result implements Promise {
        private final CountDownLatch resolved = new CountDownLatch(1);
        private volatile Object value;

        @Override
        public synchronized void resolve(Object value) {
            // Later resolves are ignored, so value is always the first one; synchronized keeps two
            // racing resolves from both passing the check.
            if (resolved.getCount() > 0) {
                this.value = value;
                resolved.countDown();
            }
        }

        public Object get() {
            // Waits through Host.await, so it also idles the main looper and fails after 5 s
            // without a resolve.
            await(() -> resolved.getCount() == 0);
            return value;
        }
    }
}
