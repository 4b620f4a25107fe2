/*
 * Replaces BSNativeInterface.CallC under Robolectric, so each callback the Java side sends to the
 * game is stored as "method:param" for tests to compare.
 */
package org.dorvevia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native game's side of CallC: prints and records each call. */
@Implements(BSNativeInterface.class)
public class NativeGame {
    /**
     * Synchronized, because tests poll the list while callbacks may be added on other threads.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static String CallC(String method, String param) {
        System.out.println("CallC(" + method + ", " + param + ")");
        calls.add(method + ":" + param);
        // Every call hands an empty string back to the caller.
        return "";
    }
}
