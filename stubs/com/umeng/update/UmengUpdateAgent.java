// Stand-in for the update SDK: each call writes a log line.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update " + context.getPackageName());
    }
}
