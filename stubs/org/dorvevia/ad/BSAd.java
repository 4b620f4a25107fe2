// Stand-in for the ad module: no ads here, so it never takes over a start or a quit.
package org.dorvevia.ad;

import android.util.Log;

public class BSAd {
    public static Boolean onStart() { Log.i("BSAd", "onStart"); return false; }
    public static Boolean onQuit() { Log.i("BSAd", "onQuit"); return false; }
    public static void onCreate() { Log.i("BSAd", "onCreate"); }
    public static void onResume() { Log.i("BSAd", "onResume"); }
    public static void onPause() { Log.i("BSAd", "onPause"); }
    public static void onDestroy() { Log.i("BSAd", "onDestroy"); }
}
