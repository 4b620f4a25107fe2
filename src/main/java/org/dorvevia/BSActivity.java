/*
 * Forwards each lifecycle step and activity result of the Cocos2d-x activity to BSNativeInterface.
 * Each call comes after the base class, except destruction, where it comes before.
 */
package org.dorvevia;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: joins BSNativeInterface to the activity's lifecycle.
 */
public class BSActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before BSNativeInterface.onCreate runs, so code reached during it that reads
        // this static field, as BSPay.init does, sees this activity.
        BSNativeInterface.activity = this;
        BSNativeInterface.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BSNativeInterface.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BSNativeInterface.onPause();
    }

    @Override
    protected void onDestroy() {
        BSNativeInterface.onDestory();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BSNativeInterface.onActivityResult(requestCode, resultCode, data);
    }
}
