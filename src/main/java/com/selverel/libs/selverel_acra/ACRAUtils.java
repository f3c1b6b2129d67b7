package com.selverel.libs.selverel_acra;

import android.app.Application;

import org.acra.ACRA;

public class ACRAUtils {

	/**
	 * Starts crash reporting with the settings of the application class's @ReportsCrashes. Call
	 * it first in Application.onCreate, so later start-up crashes are reported too.
	 */
	public static void initACRA(Application app) {
		ACRA.init(app);
	}
}
