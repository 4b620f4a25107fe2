// Stand-in for the feedback SDK: each call writes a log line.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
    public FeedbackAgent(Context context) {
        Log.i("FeedbackAgent", "new FeedbackAgent " + context.getPackageName());
    }

    public void startFeedbackActivity() {
        Log.i("FeedbackAgent", "startFeedbackActivity");
    }
}
