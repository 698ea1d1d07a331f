/*
 * Stand-in for androidx.appcompat's AppCompatActivity (see README): its resources can't be linked
 * by the aapt here, so it is a plain Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Lacks getSupportActionBar and getSupportFragmentManager, which the AndroidX class provides.
 */
public class AppCompatActivity extends Activity {
}
