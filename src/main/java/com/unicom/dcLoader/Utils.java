/*
 * Loads the billing plugin and pays through it, keeping state that ProcessKillTask and PayHandler
 * read and change through the package-private accessors. startLoader counts the load, snapshots
 * the pids under /proc, schedules a ProcessKillTask on the daemon timer and then blocks in
 * BillingPlugin.load. pay stores the app id, order id and callback before it hands the order to
 * BillingPlugin with payHandler.
 */
package com.unicom.dcLoader;

import android.content.Context;

import com.unicom.billing.BillingPlugin;

import java.util.Timer;

/**
 * Loads the carrier billing plugin, watched by a ProcessKillTask every second until it has loaded,
 * and pays through it; PayHandler receives the plugin's results.
 */
public class Utils {

	/** Receives the result of a payment. */
	public interface PayCallback {
		void PayResult(String payCode, int flag, String desc);
	}

	/**
	 * Static, so a pay on any Utils instance replaces the callback that getPayCallback returns.
	 */
	private static PayCallback payCallback;

	private final Context context;
	private final PayHandler payHandler = new PayHandler(this);
	private final Timer timer = new Timer("dcloader", true);

	private String appId;
	private int initFlag;
	private String orderId;
	private int payState;
	private int loaderCount = 0;
	/** pids running when the last load began */
	private int[] knownPids;
	private int[] processIds;
	private int[] killedPids;

	public Utils(Context p_context) {
		context = p_context;
	}

	/**
	 * Sets initFlag first, because startLoader passes the field, not an argument, to
	 * BillingPlugin.load.
	 */
	public void initSDK(String p_appId, int p_initFlag) {
		appId = p_appId;
		initFlag = p_initFlag;
		startLoader(p_appId);
	}

	public void pay(String p_appId, String p_orderId, PayCallback callback) {
		appId = p_appId;
		orderId = p_orderId;
		payCallback = callback;
		BillingPlugin.pay(p_orderId, payHandler);
	}

	/**
	 * The task first runs 1000 ms after scheduling, so only a load lasting over a second sees it.
	 * Cancel stops later runs once load returns; if load throws, cancel is not reached.
	 */
	void startLoader(String p_appId) {
		loaderCount++;
		knownPids = DynProcessUtil.getProcessIdList();
		ProcessKillTask task = new ProcessKillTask(this);
		timer.schedule(task, 1000, 1000);
		BillingPlugin.load(context, p_appId, initFlag);
		task.cancel();
	}

	static PayCallback getPayCallback() {
		return payCallback;
	}

	String getAppId() {
		return appId;
	}

	int getInitFlag() {
		return initFlag;
	}

	String getOrderId() {
		return orderId;
	}

	void setPayState(int p_payState) {
		payState = p_payState;
	}

	int getLoaderCount() {
		return loaderCount;
	}

	int[] getKnownPids() {
		return knownPids;
	}

	int[] getProcessIds() {
		return processIds;
	}

	void setProcessIds(int[] p_processIds) {
		processIds = p_processIds;
	}

	int[] getKilledPids() {
		return killedPids;
	}

	void setKilledPids(int[] p_killedPids) {
		killedPids = p_killedPids;
	}
}
