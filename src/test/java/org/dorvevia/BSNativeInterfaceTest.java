/*
 * Exercises BSNativeInterface the way the native game does. Before each test a BSActivity is built
 * and set up. Calls go through NativeInvoke by method name, with parameters joined by "###", and
 * the main looper is then idled so that posted work runs. Results are checked against the return
 * value, the log lines that the stub SDKs write under their tags, and the CallC calls recorded by
 * the NativeGame shadow.
 */
package org.dorvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.unicom.billing.BillingPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The NativeGame shadow replaces CallC, so callbacks to the game land in NativeGame.calls instead
 * of native code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeGame.class)
public class BSNativeInterfaceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<BSActivity> controller;
    private BSActivity activity;

    @Before
    public void start() {
        // setup runs create, start and resume, so every test begins after BSNativeInterface has
        // seen onCreate and onResume.
        controller = Robolectric.buildActivity(BSActivity.class).setup();
        activity = controller.get();
        // The list is static and survives between tests; clearing it after setup keeps out
        // callbacks made while starting.
        NativeGame.calls.clear();
    }

    /**
     * Idling runs whatever the call posted to the main looper, such as dialogs and game callbacks,
     * before the result is checked.
     */
    private static String invoke(String method, String param) {
        String ret = BSNativeInterface.NativeInvoke(method, param, "android");
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    // Start and lifecycle

    @Test
    public void startJoinsTheActivityAndItsModules() {
        assertTrue(BSNativeInterface.activity == activity);
        assertTrue(logs("PushManager").contains("startWork 0 bdpush-dorvevia"));
        assertTrue(logs("UMGameAgent").contains("init"));
        // Exactly one load at start, with the app id read from the PAY_APPID metadata and the 0
        // flag that BSPay.init passes.
        assertEquals(Arrays.asList("load pay-dorvevia 0"), logs("BillingPlugin"));
        assertTrue("the loader's watchdog is cancelled once loaded", logs("dcloader").contains("kill thread is cancel"));
    }

    @Test
    public void resumePauseAndDestroyReachPayAnalyticsAndAds() {
        // With the resume from setup, BSPay logs resume, pause, resume, pause, and nothing for
        // destroy. BSAd additionally logs onCreate first and onDestroy last.
        controller.pause().resume().pause().destroy();
        assertEquals(Arrays.asList("onResume", "onPause", "onResume", "onPause"), logs("BSPay"));
        assertTrue(logs("UMGameAgent").containsAll(Arrays.asList("onResume", "onPause")));
        assertEquals(Arrays.asList("onCreate", "onResume", "onPause", "onResume", "onPause", "onDestroy"), logs("BSAd"));
    }

    // NativeInvoke

    @Test
    public void getSystemInfo() {
        // The second call must give the same id, because DeviceIdHelper keeps it in the
        // preferences.
        String id = invoke("GetSystemInfo", "device_id");
        assertFalse(id.isEmpty());
        assertEquals(id, invoke("GetSystemInfo", "device_id"));
        assertEquals(Build.VERSION.RELEASE, invoke("GetSystemInfo", "system_version"));
        assertEquals("1.0", invoke("GetSystemInfo", "version_name"));
        assertEquals("org.dorvevia", invoke("GetSystemInfo", "package_name"));
        assertEquals("dorvevia", invoke("GetSystemInfo", "channel"));
    }

    @Test
    public void phoneChannelMapsImsiPrefixesToCarriers() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMSI prefixes 46000, 46002 and 46007 give Mobile, 46001 gives Unicom and 46003 gives
        // Net. Any other prefix, or no subscriber id, gives NoNumber. Each case's IMSI doubles as
        // the assertion message.
        String[][] cases = { { "460001234", "Mobile" }, { "460021234", "Mobile" }, { "460071234", "Mobile" },
                { "460011234", "Unicom" }, { "460031234", "Net" }, { "310261234", "NoNumber" }, { null, "NoNumber" } };
        for (String[] c : cases) {
            shadowOf(tm).setSubscriberId(c[0]);
            assertEquals(c[0], c[1], invoke("GetSystemInfo", "phone_channel"));
        }
    }

    @Test
    public void getSDCardPath() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A mounted card gives its path with a trailing slash; any other state gives the text "no
        // sd card".
        assertEquals(Environment.getExternalStorageDirectory() + "/", invoke("GetSDCardPath", ""));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("no sd card", invoke("GetSDCardPath", ""));
    }

    @Test
    public void mkDirMakesTheFolders() {
        File dir = new File(tmp.getRoot(), "a/b");
        // Nested folders are made in one call, and an existing folder still gives "true".
        assertEquals("true", invoke("MKDir", dir.getPath()));
        assertTrue(dir.isDirectory());
        assertEquals("true", invoke("MKDir", dir.getPath()));
    }

    @Test
    public void moveDirectoryContents() throws Exception {
        File src = tmp.newFolder("src");
        new File(src, "sub").mkdir();
        Files.write(new File(src, "sub/a.txt").toPath(), "a".getBytes());
        Files.write(new File(src, "b.txt").toPath(), "b".getBytes());
        File dst = new File(tmp.getRoot(), "dst");
        // Parameters are source and destination joined by "###". The destination need not exist,
        // subfolders move with their files, and the source no longer holds them afterwards. A
        // source that does not exist gives "false".
        assertEquals("true", invoke("MoveDirectoryContents", src + "###" + dst));
        assertEquals("a", new String(Files.readAllBytes(new File(dst, "sub/a.txt").toPath())));
        assertTrue(new File(dst, "b.txt").exists());
        assertFalse(new File(src, "b.txt").exists());

        assertEquals("false", invoke("MoveDirectoryContents", new File(tmp.getRoot(), "none") + "###" + dst));
    }

    @Test
    public void getSystemBootTime() {
        assertEquals("" + SystemClock.elapsedRealtime() / 1000, invoke("GetSystemBootTime", ""));
    }

    @Test
    public void measureStringWidth() {
        assertEquals("5", invoke("MeasureStringWidth", "hello###fonts/DejaVuSans.ttf###20"));
        assertEquals("missing font asset", "", invoke("MeasureStringWidth", "hello###fonts/none.ttf###20"));
    }

    @Test
    public void startAlarmSchedulesANotificationThatSurvivesARestart() {
        // Cancelling first resets the request-code counter, so the three alarms below get 0, 1 and
        // 2.
        invoke("CancelAllNotification", "");
        invoke("StartAlarm", "first###60");
        invoke("StartAlarm", "second###5");
        // A second activity takes over BSNativeInterface.activity, yet the third alarm still gets
        // code 2, so the counter outlives the activity; the variable activity still holds the
        // first one.
        controller = Robolectric.buildActivity(BSActivity.class).setup();
        invoke("StartAlarm", "third###5");

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        alarms.sort((a, b) -> shadowOf(a.operation).getRequestCode() - shadowOf(b.operation).getRequestCode());
        assertEquals(3, alarms.size());
        ShadowAlarmManager.ScheduledAlarm first = alarms.get(0);
        assertEquals("request codes 0, 1 and 2", 2, shadowOf(alarms.get(2).operation).getRequestCode());
        // Both alarms were set at the same frozen clock, so 60 s minus 5 s leaves exactly 55000 ms
        // between their trigger times.
        assertEquals(55000, first.triggerAtTime - alarms.get(1).triggerAtTime);

        // Fired: the alarm's intent reaches BSAlarmService, which shows the message.
        Intent fired = new Intent(shadowOf(first.operation).getSavedIntent());
        assertEquals(BSAlarmService.class.getName(),
                activity.getPackageManager().resolveService(fired, 0).serviceInfo.name);
        Robolectric.buildService(BSAlarmService.class, fired).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found under id 0, the ID extra of the alarm with request code 0, and
        // is titled with the app's label.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Dorvevia", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("first", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cancelAllNotificationCancelsAlarmsAndNotifications() {
        invoke("StartAlarm", "a###5");
        invoke("StartAlarm", "b###5");
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Both alarms are due in 5 s; firing one of them leaves exactly one notification shown.
        Intent fired = new Intent(shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent());
        Robolectric.buildService(BSAlarmService.class, fired).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // Cancelling removes every scheduled alarm and every shown notification, and it restarts
        // request codes at 0.
        invoke("CancelAllNotification", "");
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        invoke("StartAlarm", "c###5");
        assertEquals(0, shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void openUrlAndCopyTextToClipboard() {
        invoke("OpenUrl", "http://example.org/x");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/x", view.getDataString());

        invoke("CopyTextToClipboard", "copied");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openAppLaunchesAnInstalledPackageElseItsDownload() {
        // An installed package gives "1" and is launched from the application context. An unknown
        // one gives "0", and the activity opens the download URL instead.
        assertEquals("1", invoke("OpenApp", "org.dorvevia###http://example.org/dl"));
        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(BSActivity.class.getName(), launch.getComponent().getClassName());

        assertEquals("0", invoke("OpenApp", "com.example.none###http://example.org/dl"));
        assertEquals("http://example.org/dl", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void isUsingWifiAndIsNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi counts only when the Wi-Fi network info is connected; availability follows the
        // active network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("1", invoke("IsUsingWifi", ""));
        assertEquals("1", invoke("IsNetworkAvailable", ""));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // With the active network only connecting, Wi-Fi gives "0" but the network counts as
        // available; a null active network gives "0".
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertEquals("0", invoke("IsUsingWifi", ""));
        assertEquals("connecting counts", "1", invoke("IsNetworkAvailable", ""));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0", invoke("IsNetworkAvailable", ""));
    }

    @Test
    public void alertButtonsCallTheGameBack() {
        invoke("BSAlert", "Title###Message###OK");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        // With only three parts, the negative button has empty text. A click reaches the game as
        // BSAlert with "Ok", and only after the looper idles.
        assertEquals("", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("BSAlert:Ok"), NativeGame.calls);

        // A fourth part becomes the negative button's text, and clicking it gives "Cancel".
        invoke("BSAlert", "Title###Message###OK###No");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("BSAlert:Ok", "BSAlert:Cancel"), NativeGame.calls);
    }

    @Test
    public void analyticsReachTheAgent() {
        // The number of parts picks the overload. Two parts log an event with a label and one part
        // logs it without. Five purchase parts use the item form of pay, and the three recharge
        // parts use the coin form.
        invoke("BSUmengLogEvent", "open###shop");
        invoke("BSUmengLogEvent", "open");
        invoke("BSUmengLogPurchase", "6###gem###1###6###2");
        invoke("BSUmengLogRecharge", "6###60###2");
        invoke("BSUmengStartLevel", "1");
        invoke("BSUmengFinishLevel", "1");
        invoke("BSUmengFailLevel", "2");
        // A part that is not a number makes the purchase give "" and log nothing, as the exact
        // list compared below shows.
        assertEquals("", invoke("BSUmengLogPurchase", "six###gem###1###6###2"));
        List<String> log = logs("UMGameAgent");
        assertEquals(Arrays.asList("onEvent open shop", "onEvent open", "pay 6 gem 1 6 2", "pay 6 60 2",
                "startLevel 1", "finishLevel 1", "failLevel 2"), log.subList(log.indexOf("onEvent open shop"), log.size()));
    }

    @Test
    public void onlineParamsAndUpdateConfig() throws Exception {
        // The channel comes from the UMENG_CHANNEL metadata.
        assertEquals("dorvevia", invoke("BSUmengGetChannel", ""));
        File config = tmp.newFile("online.properties");
        Files.write(config.toPath(), "coins=100\n".getBytes());
        // The stub's updateOnlineConfig reads the parameters from the file named by this system
        // property, on its own thread.
        System.setProperty("umeng.onlineConfig", config.getPath());

        // Not ready at either call: the game is called back once, when the parameter arrives.
        invoke("BSUmengUpdateConfig", "");
        // Two calls made before readiness still end in a single callback.
        invoke("BSUmengUpdateConfig", "");
        waitFor(() -> "100".equals(invoke("BSUmengGetOnlineParam", "coins")));
        assertEquals("100", invoke("BSUmengGetConfigParam", "coins"));
        assertEquals("", invoke("BSUmengGetConfigParam", "none"));
        // The file is rewritten to add DO-NOT-DELETE and reloaded directly; only after this does
        // the pending callback arrive.
        Files.write(config.toPath(), "coins=100\nDO-NOT-DELETE=1\n".getBytes());
        com.umeng.analytics.game.UMGameAgent.updateOnlineConfig(activity);
        waitFor(() -> !NativeGame.calls.isEmpty());
        // The pause leaves time for a second callback to show up if one were queued, so the check
        // below proves there was only one.
        Thread.sleep(1500);
        assertEquals(Arrays.asList("BSUmengUpdateConfigSuccess:Success"), NativeGame.calls);

        // Ready at the call: called back at once.
        invoke("BSUmengUpdateConfig", "");
        // Once ready, the call adds its callback at once, without waiting for a reload.
        assertEquals(2, NativeGame.calls.size());
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times 50 ms apart, about 5 s, then asserts once more, so a timeout fails
        // the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void feedbackAndCheckUpdateReachTheirAgents() {
        invoke("BSUmengFeedback", "");
        invoke("BSUmengCheckUpdate", "");
        assertTrue(logs("FeedbackAgent").contains("startFeedbackActivity"));
        assertEquals(Arrays.asList("update org.dorvevia"), logs("UmengUpdateAgent"));
    }

    @Test
    public void md5AndDeviceModelName() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", invoke("md5", "hello"));
        // The expected names show the manufacturer capitalised and put in front of the model,
        // unless the model already starts with it, as "Google pixel" does.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G900");
        assertEquals("Samsung SM-G900", invoke("GetDeviceModelName", ""));
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Google pixel");
        assertEquals("Google pixel", invoke("GetDeviceModelName", ""));
    }

    @Test
    public void buyProductEndsUnpaid() {
        // The first part, 1, becomes pay code 001, and the last, onPay, names the callback. The
        // billing stub's default answer reaches the game as 001###2###unpaid.
        invoke("BuyProduct", "1###1###6###6###coins###100###store###onPay");
        assertEquals(Arrays.asList("onPay:001###2###unpaid"), NativeGame.calls);
    }

    @Test
    public void payHandlerCodes() {
        String buy = "1###1###6###6###coins###100###store###onPay";
        // With this answer PayHandler pays a second time, and that pay ends unpaid.
        BillingPlugin.setNextAnswer(100023, "retry");
        invoke("BuyProduct", buy);
        assertEquals("pays again", 2, logs("BillingPlugin").stream().filter(l -> l.startsWith("pay")).count());
        assertEquals(Arrays.asList("onPay:001###2###unpaid"), NativeGame.calls);

        NativeGame.calls.clear();
        // This answer loads the plugin again, for two loads in all, and does not call the game
        // back.
        BillingPlugin.setNextAnswer(100021, "reinit");
        invoke("BuyProduct", buy);
        assertEquals("loads again", 2, logs("BillingPlugin").stream().filter(l -> l.startsWith("load")).count());
        assertTrue(NativeGame.calls.isEmpty());

        // Calls are not cleared here, so the single entry below shows that this answer loads a
        // third time and does call back unpaid.
        BillingPlugin.setNextAnswer(100022, "reinit");
        invoke("BuyProduct", buy);
        assertEquals(3, logs("BillingPlugin").stream().filter(l -> l.startsWith("load")).count());
        assertEquals(Arrays.asList("onPay:001###2###unpaid"), NativeGame.calls);
    }

    @Test
    public void startGameAndQuitGameAskTheAdModule() {
        // Both calls give "false" while the ad module logs that it was asked.
        assertEquals("false", invoke("StartGame", ""));
        assertEquals("false", invoke("QuitGame", ""));
        assertTrue(logs("BSAd").containsAll(Arrays.asList("onStart", "onQuit")));
    }

    // Public calls of the game

    @Test
    public void getAppNameAndChannelName() {
        assertEquals("Dorvevia", BSNativeInterface.getAppName());
        assertEquals("dorvevia", BSNativeInterface.getChannelName());
    }

    @Test
    public void channelNamePrefersInstallChannelThenUmengChannel() {
        // Editing the package's metadata bundle changes what the app reads at once. InstallChannel
        // wins over UMENG_CHANNEL, and with neither present the name is "unknown".
        android.os.Bundle meta = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo("org.dorvevia").applicationInfo.metaData;
        meta.putString("InstallChannel", "store");
        assertEquals("store", BSNativeInterface.getChannelName());
        meta.remove("InstallChannel");
        meta.remove("UMENG_CHANNEL");
        assertEquals("unknown", BSNativeInterface.getChannelName());
    }

    @Test
    public void convertImageDataToPng() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] png = BSNativeInterface.convertImageDataToPng(jpeg.toByteArray());
        // A PNG starts with byte 0x89 followed by "PNG"; decoding the result shows the 4 by 3
        // image kept its width.
        assertEquals((byte) 0x89, png[0]);
        assertEquals("PNG", new String(png, 1, 3));
        assertEquals(4, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }
}
