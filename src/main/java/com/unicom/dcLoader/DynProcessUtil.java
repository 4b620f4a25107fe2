package com.unicom.dcLoader;

import java.io.File;

class DynProcessUtil {

	/** The pids of the running processes (the numeric names in /proc); null when /proc cannot be read. */
	static int[] getProcessIdList() {
		String[] names = new File("/proc").list();
		if (names == null) {
			return null;
		}
		int[] pids = new int[names.length];
		int n = 0;
		for (String name : names) {
			if (name.matches("\\d+")) {
				pids[n++] = Integer.parseInt(name);
			}
		}
		return java.util.Arrays.copyOf(pids, n);
	}
}
