/*
 * Tracks in default SharedPreferences how often the app has run and whether the user has rated it,
 * and decides when to prompt. isShouldShowRating both decides and counts, so each call records one
 * run unless it asks for a prompt.
 */
package com.free.hot.top.best.gphone.assitant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Rating {
	private final static String IS_HAS_RATED = "is_has_rated";
	private final static String APP_RUNS_TIMES = "app_runs_times";
	private static int MAX_APP_RUNS_TIMES = 4;
	private static final int DEFAULT_APP_RUNS_TIMES = 0;
	private static Rating mRating;
	private final SharedPreferences mSharedPreferences;

	public static Rating getInstance(Context context) {
		if (mRating == null) {
			mRating = new Rating(context);
		}
		return mRating;
	}

	private Rating(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public int getRunTime() {
		return mSharedPreferences.getInt(APP_RUNS_TIMES, DEFAULT_APP_RUNS_TIMES);
	}

	public void increaseRunTime() {
		mSharedPreferences.edit().putInt(APP_RUNS_TIMES, getRunTime() + 1)
				.commit();
	}

	public boolean isHasRated() {
		return mSharedPreferences.getBoolean(IS_HAS_RATED, false);
	}

	/**
	 * Counts one more run in addition to setting the rated flag.
	 */
	public void saveIsHasRated() {
		increaseRunTime();
		mSharedPreferences.edit().putBoolean(IS_HAS_RATED, true).commit();
	}

	/**
	 * Counts 0 to 3 are each incremented and return false. At 4 with no rating it returns true
	 * without counting, and keeps returning true on every call until saveIsHasRated runs; after
	 * that it counts again and returns false.
	 */
	public boolean isShouldShowRating() {
		boolean ret = false;
		if (getRunTime() < MAX_APP_RUNS_TIMES) {
			increaseRunTime();
		} else if (isHasRated()) {
			increaseRunTime();
		} else {
			ret = true;
		}
		return ret;
	}
}
