package org.dorvevia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.dorvevia.pay.BSPay;
import org.dorvevia.utils.DeviceIdHelper;
import org.dorvevia.utils.MiscUtil;
import org.dorvevia.utils.ReflectionUtil;
import org.dorvevia.utils.StringTool;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Bridge between native game code and Android; activity must be set, and onCreate run, before any
 * other call.
 */
public class BSNativeInterface {
    public static Cocos2dxActivity activity = null;
    public static SharedPreferences prefs = null;
    /**
     * Used as a regex by split; "###" has no metacharacters, so it splits literally.
     */
    public static final String PARAM_SPLIT = "###";
    public static final String DEBUG_TAG = "cocos2d-x debug info";
    public static boolean isReallyNeedPause = true;

    /**
     * Set once the online parameter "DO-NOT-DELETE" reads "1"; stops the polling threads.
     */
    private static volatile boolean is_already_config = false;
    private static final Object config_lock = new Object();

    /**
     * Paint and its typeface asset path are cached so the font is loaded only when the path
     * changes.
     */
    private static Paint paint = new Paint();
    private static String typeface = "";
    /**
     * Poll interval in milliseconds for the online-config wait.
     */
    private static final long POLL_INTERVAL = 1000;

    private static AlarmManager alarm_manager = null;
    /**
     * Next alarm request code; also the count of alarms to cancel, persisted under "AlarmNums".
     */
    private static int alarm_num;
    private static SharedPreferences settings = null;

    private static BSPay _pay = null;

    /**
     * Dispatches a native call by name; param holds arguments joined with "###". Any exception
     * yields "", so callers cannot tell a failure from an empty result.
     */
    public static String NativeInvoke(String method,String param,String platform) {
        String ret = "";
        try{
            String[] params = param.split(PARAM_SPLIT);

            Log.v(DEBUG_TAG, "native invoked, method:" + method + ", param:" + param + ", platform:" + platform);
            if(method.equals("GetSystemInfo")) {
                TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
                String s = params[0];
                if(s.equals("device_id")) {
                    ret = DeviceIdHelper.GetDeviceId();
                } else if(s.equals("system_version")) {
                    ret = Build.VERSION.RELEASE;
                } else if(s.equals("version_name")) {
                    ret = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                } else if(s.equals("package_name")) {
                    ret = activity.getApplication().getPackageName();
                } else if (s.equals("channel")) {
                    ret = GetMetaData(activity, "UMENG_CHANNEL");
                } else if(s.equals("phone_channel")) {
                    String imsi = tm.getSubscriberId();

                    if (imsi != null) {
                        // IMSI prefixes map to carrier names; an absent IMSI or an unlisted prefix
                        // gives "NoNumber". These branches return directly instead of through ret.
                        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                            // 中国移动
                            return "Mobile";
                        } else if (imsi.startsWith("46001")) {
                            // 中国联通
                            return "Unicom";
                        } else if (imsi.startsWith("46003")) {
                            // 中国电信
                            return "Net";
                        }
                    }
                    return "NoNumber";

                }
            } else if(method.equals("GetSDCardPath")) {
                ret = GetSDCard();
            } else if(method.equals("MKDir")) {
                String path = param;
                File file = new File(path);
                Log.d(DEBUG_TAG, "mkdir for path:" + path);
                if (!file.exists()) {
                    boolean isSuccess = file.mkdirs();
                    ret = String.valueOf(isSuccess);
                } else {
                    ret = "true";
                }
            }else if (method.equals("MoveDirectoryContents")) {
                // Expects "<src>###<dst>".
                String[] paths = param.split(PARAM_SPLIT);

                File srcDir = new File(paths[0]);
                File dstDir = new File(paths[1]);

                if (!srcDir.exists()) {
                    Log.e(DEBUG_TAG, "[MoveDirectoryContents] src dir is not exist:" + srcDir);
                    return "false";
                }

                if (!dstDir.exists()) {
                    if (!dstDir.mkdirs()) {
                        Log.e(DEBUG_TAG, "[MoveDirectoryContents] cannot create dst dir:" + dstDir);
                        return "false";
                    }
                }

                for (File src : MiscUtil.listFilesRecursive(srcDir)) {
                    // Relative path is the canonical file path with the canonical source root
                    // removed, e.g. "/a/src/x/y.png" under "/a/src" gives "/x/y.png".
                    String relativeFilePath = src.getCanonicalPath().substring(srcDir.getCanonicalPath().length());
                    File dst = new File(dstDir.getCanonicalPath(), relativeFilePath);

                    if (src.isDirectory()) {
                        if (!dst.exists()) {
                            // Failure to create a directory is only logged; the move of its files
                            // then fails below.
                            if (dst.mkdirs() == false) {
                                Log.e(DEBUG_TAG, "[MoveDirectoryContents] cannot create dir:" + dst);
                            }
                        }
                        continue;
                    } else {

                        if (dst.exists()) {
                            // Deleted first so the moved file replaces any existing one.
                            dst.delete();
                        }

                        // Stops at the first file that cannot be moved and returns "false"; files
                        // already moved stay moved. Source directories are left in place.
                        boolean ok = src.renameTo(dst);
                        if (!ok) {
                            Log.e(DEBUG_TAG, "[MoveDirectoryContents] cannot move file, from " + src + ", to " + dst);
                            return "false";
                        }
                    }
                }
                return "true";
            } else if (method.equals("GetSystemBootTime")) {
                // Whole seconds since boot, including deep sleep; 3725400 ms gives "3725".
                ret = "" + (SystemClock.elapsedRealtime() / 1000);
            } else if (method.equals("MeasureStringWidth")) {
                // Expects "<text>###<font asset path>###<text size>"; the width is truncated to an
                // int.
                if (!params[1].equals(typeface)){
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), params[1]);
                    paint.setTypeface(tf);
                    typeface = params[1];
                }
                paint.setTextSize(Integer.parseInt(params[2]));
                int ret_width = (int)paint.measureText(params[0]);
                ret = "" + ret_width;
            } else if ( method.equals("StartAlarm")) {
                Log.d(DEBUG_TAG, "param=" + param + "end,  params[1]=" + params[1] + "end");
                String msg_str = params[0];
                int value = Integer.parseInt(params[1]);
                // params[1] is a delay in seconds; 60 fires 60000 ms from now.
                long triggerTime = System.currentTimeMillis() + (value * 1000L);

                Intent intent = new Intent(activity.getPackageName() + ".alarm");
                intent.putExtra("message", msg_str);
                intent.putExtra("ID", alarm_num);
                // alarm_num as request code keeps each pending alarm distinct; FLAG_UPDATE_CURRENT
                // replaces extras if the code is reused.
                PendingIntent pendingIntent = PendingIntent.getService(activity, alarm_num, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarm_manager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                alarm_num++;
                // Persisted so the cancel loop can rebuild every request code after a restart.
                setAlarmNums();

            } else if (method.equals("CancelAllNotification")) {
                // Cancels request codes 0 through alarm_num - 1. Matching ignores extras, so an
                // intent without message or ID still matches.
                for (int i = 0; i < alarm_num; i++) {
                    Intent intent = new Intent(activity.getPackageName() + ".alarm");
                    alarm_manager.cancel(PendingIntent.getService(activity, i, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                }

                alarm_num = 0;
                setAlarmNums();

                NotificationManager notification = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
                notification.cancelAll();
            } else if (method.equals("OpenUrl")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param));
                activity.startActivity(intent);
            } else if (method.equals("CopyTextToClipboard")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Before Honeycomb only the text-based ClipboardManager exists.
                        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
                            ClipboardManager clipboard = (ClipboardManager)activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(params[0]);
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", params[0]);
                            clipboard.setPrimaryClip(clip);
                        }
                    }
                });

            } else if (method.equals("OpenApp")) {
                String appPackage = params[0];
                String downloadUrl = params[1];
                ret = "1";

                try {
                    // For a package that is not installed, startActivity throws, and the catch
                    // opens the download URL and returns "0".
                    Intent i = activity.getPackageManager().getLaunchIntentForPackage(appPackage);
                    activity.getApplicationContext().startActivity(i);
                } catch (Exception e) {
                    Log.d("load app", "err:" + e.getMessage());

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(downloadUrl);
                    intent.setData(content_url);
                    activity.startActivity(intent);

                    ret = "0";
                }
            } else if (method.equals("IsUsingWifi")) {
                // 检测是否使用 wifi 网络
                ret = checkNet() ? "1" : "0";
            } else if ("IsNetworkAvailable".equals(method)) {
                //检测网络是否可用
                ret = isNetworkAvailable() ? "1" : "0";
            } else if (method.equals("BSAlert")) {
                // 弹出 alert
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(BSNativeInterface.activity);
                        dialog.setTitle(params[0]);
                        dialog.setMessage(params[1]);

                        // Expects "<title>###<message>###<ok label>" plus an optional cancel
                        // label; only exactly four params add the negative button.
                        if (params.length == 4) {
                            dialog.setNegativeButton(params[3], new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dialog clicks arrive on the UI thread; the result is passed
                                    // to native code on the GL thread.
                                    CallCInMainThread("BSAlert", "Cancel");
                                }
                            });
                        }

                        dialog.setPositiveButton(params[2], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CallCInMainThread("BSAlert", "Ok");
                            }
                        });
                        dialog.create().show();
                    }
                });
            } else if (method.equals("BSUmengStartWithAppKey")) {

            } else if (method.equals("BSUmengGetChannel")) {
                ret = GetMetaData(activity, "UMENG_CHANNEL");
            } else if (method.equals("BSUmengLogEvent")) {
                if (params.length > 1) {
                    UMGameAgent.onEvent(activity, params[0], params[1]);
                } else {
                    UMGameAgent.onEvent(activity, params[0]);
                }
            } else if (method.equals("BSUmengGetOnlineParam")) {
                ret = UMGameAgent.getConfigParams(activity, param);
                Log.d(DEBUG_TAG, "get online param, " + param + "=" + ret);
            } else if (method.equals("BSUmengFeedback")) {
                FeedbackAgent agent = new FeedbackAgent(activity);
                agent.startFeedbackActivity();
            } else if (method.equals("BSUmengLogPurchase")) {
                // Five params: the second is a string, the rest must parse as ints or the call
                // returns "".
                UMGameAgent.pay(Integer.parseInt(params[0]), params[1], Integer.parseInt(params[2]), Integer.parseInt(params[3]), Integer.parseInt(params[4]));
            } else if (method.equals("BSUmengLogRecharge")) {
                UMGameAgent.pay(Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]));
            } else if (method.equals("BSUmengStartLevel")) {
                UMGameAgent.startLevel(params[0]);
            } else if (method.equals("BSUmengFinishLevel")) {
                UMGameAgent.finishLevel(params[0]);
            } else if (method.equals("BSUmengFailLevel")) {
                UMGameAgent.failLevel(params[0]);
            } else if (method.equals("BSUmengCheckUpdate")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UmengUpdateAgent.update(activity);
                    }
                });
            } else if (method.equals("BSUmengFeedback")) {
                FeedbackAgent agent = new FeedbackAgent(activity);
                agent.startFeedbackActivity();
            } else if (method.equals("BSUmengUpdateConfig")) {
                UMGameAgent.updateOnlineConfig(activity);
                //在线参数未就绪时,后台轮询直到就绪再回调
                final String res = UMGameAgent.getConfigParams(activity, "DO-NOT-DELETE");
                if(res.equals("1")){
                   CallC("BSUmengUpdateConfigSuccess", "Success");
                   is_already_config = true;
                } else {
                    // Polls once per POLL_INTERVAL until ready, then calls back once on the GL thread;
                    // an exception in the loop ends polling without a callback.
                    new Thread(new Runnable(){
                        @Override
                        public void run(){
                            try {
                                while(!is_already_config){
                                    Thread.sleep(POLL_INTERVAL);
                                    synchronized(config_lock){
                                        if (!is_already_config && UMGameAgent.getConfigParams(activity, "DO-NOT-DELETE").equals("1")) {
                                            is_already_config = true;
                                            CallCInMainThread("BSUmengUpdateConfigSuccess", "Success");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }           
                   }).start();
                }

            } else if (method.equals("BSUmengGetConfigParam")) {
                ret = UMGameAgent.getConfigParams(activity, params[0]);
            } else if (method.equals("md5")) {
                ret = StringTool.md5(param);
            } else if (method.equals("GetDeviceModelName")) {
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // Prefix test is case-sensitive; manufacturer "samsung" with model "SM-G900" gives
                // "Samsung SM-G900".
                if (model.startsWith(manufacturer)) {
                    ret = capitalize(model);
                } else {
                    ret = capitalize(manufacturer) + " " + model;
                }
            } else if (method.equals("BuyProduct")) {
                // Expects eight params; params[0] and params[5] must parse as ints, or the
                // UI-thread runnable throws outside this method's catch.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String productId = params[0];
                        String amount = params[1];
                        String cost = params[2];
                        String income = params[3];
                        String contentName = params[4];
                        int contentAmount = Integer.valueOf(params[5]);
                        String storeId = params[6];
                        String callback = params[7];
                        _pay.buyProduct(Integer.valueOf(productId), amount, cost, income, contentName, contentAmount, storeId, callback);
                    }
                });
            } else if (method.equals("QuitGame")) {
                ret = "" + (Boolean)ReflectionUtil.invokeStaticMethod("org.dorvevia.ad.BSAd", "onQuit");
            } else if (method.equals("StartGame")) {
                ret = "" + (Boolean)ReflectionUtil.invokeStaticMethod("org.dorvevia.ad.BSAd", "onStart");
            }

        }catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }

        return ret;
    }

    /**
     * Upper-cases only the first character; null or empty gives "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    /**
     * A connection still in progress counts as available.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            NetworkInfo.State state = info.getState();
            return (state == NetworkInfo.State.CONNECTED) ||
                    state == NetworkInfo.State.CONNECTING;
        } else {
            return false;
        }
    }

    /**
     * True only for a connected Wi-Fi network; any exception gives false.
     */
    public static boolean checkNet() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE); 
            if (connectivity != null) { 
                NetworkInfo[] info = connectivity.getAllNetworkInfo(); 
                if (info != null) { 
                    for (int i = 0; i < info.length; i++) { 
                        if (info[i].getState() == NetworkInfo.State.CONNECTED && info[i].getType() == ConnectivityManager.TYPE_WIFI) { 
                            return true; 
                        } 
                    } 
                } 
            } 
        } catch (Exception e){ 
            e.printStackTrace(); 
        } 
        return false; 
    }

    public static void DestroyData() {
        return;
    }

    public static String GetSDCard() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            // Callers must compare against this literal; a mounted card returns a path ending in
            // "/".
            return "no sd card";
        }

        File sdDir = Environment.getExternalStorageDirectory();
        return sdDir.toString() + "/";
    }

    // Posts the CallC invocation to the GL thread
    public static void CallCInMainThread(final String method, final String param) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(DEBUG_TAG, "run in main thread, method:" + method);
                CallC(method, param);
            }
        });
    }

    /**
     * Returns null when the package info or the key is missing; non-string values are converted
     * with toString.
     */
    public static String GetMetaData(Activity activity, String name) {
        ApplicationInfo appInfo = null;

        try {
            appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (appInfo != null) {
            Object value = appInfo.metaData.get(name);
            if (value != null) {
                String ret = value.toString();
                Log.d(DEBUG_TAG, "name: " + name + ", value:" + ret);
                return ret;
            }
        }

        return null;
    }

    public native static String CallC(String method, String param);

    /**
     * Relies on onCreate having created _pay.
     */
    public static void onResume() {
        _pay.onResume();

        UMGameAgent.onResume(activity);

        ReflectionUtil.invokeStaticMethod("org.dorvevia.ktplay.BSKTPlay", "onResume", Context.class, activity.getBaseContext());

        ReflectionUtil.invokeStaticMethod("org.dorvevia.ad.BSAd", "onResume");
    }

    public static void onPause() {
        _pay.onPause();

        UMGameAgent.onPause(activity);

        ReflectionUtil.invokeStaticMethod("org.dorvevia.ktplay.BSKTPlay", "onPause", Context.class, activity.getBaseContext());

        ReflectionUtil.invokeStaticMethod("org.dorvevia.ad.BSAd", "onPause");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Created lazily so alarm count reads and writes share one instance.
     */
    private static synchronized void GetStorage() {
        if(settings == null) {
            settings = activity.getSharedPreferences("AlarmNums", Context.MODE_WORLD_READABLE);
        }
    }

    /**
     * 0 when no count was ever stored.
     */
    private static synchronized int getAlarmNums() {
        GetStorage();
        synchronized (settings) {
            return settings.getInt("alarm_nums", 0);
        }
    }

    private static synchronized void setAlarmNums() {
        GetStorage();
        synchronized (settings) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("alarm_nums", alarm_num);
            // Written synchronously so the count is on disk before returning.
            editor.commit();
        }
    }

    public static void onCreate() {
        alarm_manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Restores the request-code counter so new alarms do not reuse codes of pending ones.
        alarm_num = getAlarmNums();

        prefs = activity.getSharedPreferences("bscommon", Context.MODE_PRIVATE);

        UMGameAgent.init(activity);

        PushManager.startWork(activity, 0, GetMetaData(activity, "BDPUSH_APPID"));

        _pay = new BSPay();
        _pay.init();

        // 360
        ReflectionUtil.invokeStaticMethod("com.qihoo.stat.QHStatDo", "init", Context.class, activity);

        ReflectionUtil.invokeStaticMethod("org.dorvevia.ad.BSAd", "onCreate");
    }

    public static void onDestory(){
        ReflectionUtil.invokeStaticMethod("org.dorvevia.ad.BSAd", "onDestroy");
    }

    public static byte[] convertImageDataToPng(byte[] data) {
        InputStream is = new ByteArrayInputStream(data);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        return os.toByteArray();
    }

    public static String getAppName() {
        int stringId = activity.getApplicationInfo().labelRes;
        return activity.getString(stringId);
    }

    public static String getChannelName() {
        // Channel lookup order: InstallChannel, then UMENG_CHANNEL, then "unknown".
        String chn = GetMetaData(activity, "InstallChannel");
        if (chn == null) {
            String umengChannel = GetMetaData(activity, "UMENG_CHANNEL");
            if (umengChannel != null) {
                chn = umengChannel;
            } else {
                chn = "unknown";
            }
        }
        return chn;
    }
}
