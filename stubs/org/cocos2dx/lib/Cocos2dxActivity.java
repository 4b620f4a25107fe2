// Stand-in for the Cocos2d-x engine's activity; the engine and its GL thread are not in this project.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    /** No GL thread here: the runnable runs at once, on the calling thread. */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
