// Stand-in for the game analytics SDK: each call writes a log line with its values. Online parameters
// come from the properties file named by the system property umeng.onlineConfig.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

public class UMGameAgent {
    private static final String TAG = "UMGameAgent";
    private static volatile Properties online = new Properties();

    public static void init(Context context) { Log.i(TAG, "init"); }
    public static void onResume(Context context) { Log.i(TAG, "onResume"); }
    public static void onPause(Context context) { Log.i(TAG, "onPause"); }
    public static void onEvent(Context context, String event) { Log.i(TAG, "onEvent " + event); }
    public static void onEvent(Context context, String event, String label) { Log.i(TAG, "onEvent " + event + " " + label); }
    public static void pay(int money, String item, int number, int price, int source) {
        Log.i(TAG, "pay " + money + " " + item + " " + number + " " + price + " " + source);
    }
    public static void pay(int money, int coin, int source) { Log.i(TAG, "pay " + money + " " + coin + " " + source); }
    public static void startLevel(String level) { Log.i(TAG, "startLevel " + level); }
    public static void finishLevel(String level) { Log.i(TAG, "finishLevel " + level); }
    public static void failLevel(String level) { Log.i(TAG, "failLevel " + level); }

    /** Reads the online parameters on a background thread. */
    public static void updateOnlineConfig(Context context) {
        final String file = System.getProperty("umeng.onlineConfig");
        Log.i(TAG, "updateOnlineConfig " + file);
        if (file == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Properties loaded = new Properties();
                try (Reader reader = new FileReader(file)) {
                    loaded.load(reader);
                    online = loaded;
                } catch (Exception e) {
                    Log.e(TAG, "cannot read online config " + file, e);
                }
            }
        }).start();
    }

    /** "" for a parameter not (yet) known. */
    public static String getConfigParams(Context context, String key) {
        return online.getProperty(key, "");
    }
}
