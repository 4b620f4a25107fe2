// Stand-in for the carrier billing plugin that the payment loader loads: it answers unpaid, and only a
// test's own call to setNextAnswer changes the next answer.
package com.unicom.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class BillingPlugin {
    public static final int UNPAID = 2;
    private static int nextCode = UNPAID;
    private static String nextText = "unpaid";

    public static void load(Context context, String appId, int initFlag) {
        Log.i("BillingPlugin", "load " + appId + " " + initFlag);
    }

    /** Answers the handler with arg1 the result code and obj "<text>[paycode=<orderId>]". */
    public static synchronized void pay(String orderId, Handler handler) {
        Log.i("BillingPlugin", "pay " + orderId);
        Message msg = handler.obtainMessage();
        msg.arg1 = nextCode;
        msg.obj = nextText + "[paycode=" + orderId + "]";
        nextCode = UNPAID;
        nextText = "unpaid";
        handler.sendMessage(msg);
    }

    public static synchronized void setNextAnswer(int code, String text) {
        nextCode = code;
        nextText = text;
    }
}
