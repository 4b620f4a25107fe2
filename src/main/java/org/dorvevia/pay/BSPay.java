package org.dorvevia.pay;

import android.util.Log;

import com.unicom.dcLoader.Utils;

import org.dorvevia.BSNativeInterface;

/**
 * Buys through the carrier payment loader; the result goes back to the game as
 * "<payCode>###<flag>###<desc>" on the GL thread.
 */
public class BSPay {
    private static final String TAG = "BSPay";
    private Utils utils = null;
    private String appId = null;

    public void init() {
        appId = BSNativeInterface.GetMetaData(BSNativeInterface.activity, "PAY_APPID");
        utils = new Utils(BSNativeInterface.activity);
        utils.initSDK(appId, 0);
    }

    /**
     * The product id is the order id, as a three-digit pay code: 1 gives "001".
     */
    public void buyProduct(int productId, String amount, String cost, String income, String contentName,
            int contentAmount, String storeId, final String callback) {
        String payCode = String.format("%03d", productId);
        Log.d(TAG, "buy " + payCode + ", content:" + contentName + " x" + contentAmount + ", store:" + storeId);
        utils.pay(appId, payCode, new Utils.PayCallback() {
            @Override
            public void PayResult(String payCode, int flag, String desc) {
                Log.d(TAG, "pay result, code:" + payCode + ", flag:" + flag + ", desc:" + desc);
                BSNativeInterface.CallCInMainThread(callback, payCode + BSNativeInterface.PARAM_SPLIT + flag
                        + BSNativeInterface.PARAM_SPLIT + desc);
            }
        });
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }
}
