package org.dorvevia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Does the native game's part: starts BSActivity, calls NativeInvoke with -Dmethod and -Dparam, runs
 * what the call posted to the UI thread, and prints the result and each CallC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeGame.class)
public class NativeGameExample {
    @Test
    public void run() {
        Robolectric.buildActivity(BSActivity.class).setup();
        String result = BSNativeInterface.NativeInvoke(System.getProperty("method"), System.getProperty("param", ""), "android");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(result);
    }
}
