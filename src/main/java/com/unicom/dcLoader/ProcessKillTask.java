package com.unicom.dcLoader;

import android.util.Log;

import java.util.TimerTask;

/**
 * 计时满5秒后杀掉新出现的进程中 pid 最大的一个，然后重新加载
 */
class ProcessKillTask extends TimerTask {

	ProcessKillTask(Utils p_util) {
		utils = p_util;
	}

	final Utils utils;
	/** the time elapsed */
	private int elapsedMs = 0;

	@Override
	public boolean cancel() {
		Log.e("dcloader", "kill thread is cancel");
		return super.cancel();
	}

	@Override
	public void run() {

		// Adds 1000 on every run, so the 5000 threshold is reached on the fifth run.
		elapsedMs += 1000;
		System.out.println(elapsedMs);

		if (elapsedMs >= (5 * 1000)) {
			utils.setProcessIds(DynProcessUtil.getProcessIdList());
			if (utils.getProcessIds() != null) {
				// Sized to the whole list, but only the first k entries hold new pids.
				utils.setKilledPids(new int[utils.getProcessIds().length]);

				int k = 0;
				for (int i = 0; i < utils.getProcessIds().length; i++) {
					boolean isNew = true;
					for (int j = 0; j < utils.getKnownPids().length; j++) {
						if (utils.getProcessIds()[i] == utils.getKnownPids()[j]) {
							isNew = false;
							break;
						}
					}
					if (isNew) {
						utils.getKilledPids()[k++] = utils.getProcessIds()[i];
					}
				}
				int maxId = 0;
				for (int i = 0; i < k; i++) {
					if (utils.getKilledPids()[i] > maxId) {
						maxId = utils.getKilledPids()[i];
					}
				}
				try {

					if (k > 0) {
						Log.e("dcloader", "kill pid:" + maxId);
						android.os.Process.killProcess(maxId);
					}

				} catch (Exception e) {
				}

			}
			// Cancelled before the reload so this task cannot fire again.
			cancel();
			// Reloads only while the count is at most 3.
			if (utils.getLoaderCount() <= 3) {
				Log.e("dcloader", "loader " + utils.getLoaderCount() + " times");
				utils.startLoader(utils.getAppId());

			}
		}
	}
}
