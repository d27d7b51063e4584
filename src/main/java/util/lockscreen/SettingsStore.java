/*
 * Process-wide wrapper over the default SharedPreferences that holds lock-screen state
 * (speed-charging switch, plug state, last launch time) along with various ad flags and counters.
 * getInstance builds the single instance on the first call from the Context given then. Every
 * accessor guards against a null preferences field and falls back to a hard-coded default, and
 * some fallbacks differ from the default passed to SharedPreferences. Boolean setters use commit
 * and return its result, while int and string setters use apply inside try/catch and return
 * nothing.
 */
package util.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsStore {

	private static SettingsStore instance;
	/**
	 * Static, but only assigned in the constructor, so it stays null until getInstance first runs.
	 */
	private static SharedPreferences preferences;

	private SettingsStore(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The first Context passed fixes the preferences object; later calls return the same instance
	 * and ignore their argument.
	 */
	public static SettingsStore getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsStore(context);
		}

		return instance;
	}

	public int getFirstPercent() {
		if (preferences != null) {
			try {
				return preferences.getInt("firstPercent", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Returns the stored value, or 5 when the key is absent; the 10 below applies only when
	 * preferences is null or getInt throws, e.g. when the key holds a non-int.
	 */
	public int getFlowAdDelay() {
		if (preferences != null) {
			try {
				return preferences.getInt("flowAdDelay", 5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 10;
	}

	public long getLastSpeedChargingTime() {
		if (preferences != null) {
			return preferences.getLong("lastSpeedChargingTime", 0);
		}
		return 0;
	}

	public boolean getOnResumeAdCheck() {
		if (preferences != null) {
			return preferences.getBoolean("onResumeAdCheck", false);
		}
		return false;
	}

	/**
	 * Falls back to true when preferences is null but false for a missing key; in the null case,
	 * the plug check in LockBroadcastReceiver.shouldLock passes.
	 */
	public boolean isPowerConnected() {
		if (preferences != null) {
			return preferences.getBoolean("powerConnected", false);
		}
		return true;
	}

	public boolean isShowLockScreen() {
		if (preferences != null) {
			return preferences.getBoolean("showLockScreen", false);
		}
		return false;
	}

	/**
	 * Defaults to true either way, so speed charging counts as on until false is stored.
	 */
	public boolean isSpeedCharging() {
		if (preferences != null) {
			return preferences.getBoolean("speedCharging", true);
		}
		return true;
	}

	/**
	 * Returns commit's success flag, and false when preferences is null.
	 */
	public boolean setAdIconClicked(boolean adIconClicked) {
		if (preferences != null) {
			return preferences.edit().putBoolean("adIconClicked", adIconClicked)
					.commit();
		}
		return false;
	}

	public void setAdmobAdPeriod(int period) {
		if (preferences != null) {
			try {
				preferences.edit().putInt("admobAdPeriod", period).apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean setAdmobCached(boolean admobCached) {
		if (preferences != null) {
			return preferences.edit().putBoolean("admobCached", admobCached)
					.commit();
		}
		return false;
	}

	public void setFacebook(String type) {
		if (preferences != null) {
			try {
				// type.trim() throws on null; the catch swallows it and nothing is written.
				preferences.edit().putString("facebook", type.trim()).apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setFacebookAdPeriod(int period) {
		if (preferences != null) {
			try {
				preferences.edit().putInt("facebookAdPeriod", period).apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setFacebookPercent(int percent) {
		if (preferences != null) {
			try {
				preferences.edit().putInt("facebookPercent", percent).apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setFirstPercent(int percent) {
		if (preferences != null) {
			try {
				preferences.edit().putInt("firstPercent", percent).apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setFlowAdDelay(int delay) {
		if (preferences != null) {
			try {
				preferences.edit().putInt("flowAdDelay", delay).apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setFullAdPeriod(int period) {
		if (preferences != null) {
			try {
				preferences.edit().putInt("fullAdPeriod", period).apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Always returns 0 whatever the write does; commit writes synchronously, so the USER_PRESENT
	 * check in LockBroadcastReceiver sees the new time.
	 */
	public long setLastSpeedChargingTime(long lastSpeedChargingTime) {
		if (preferences != null) {
			preferences.edit()
					.putLong("lastSpeedChargingTime", lastSpeedChargingTime)
					.commit();
		}
		return 0;
	}

	public boolean setOnResumeAdCheck(boolean onResumeAdCheck) {
		if (preferences != null) {
			return preferences.edit()
					.putBoolean("onResumeAdCheck", onResumeAdCheck).commit();
		}
		return false;
	}

	public boolean setPowerConnected(boolean connected) {
		if (preferences != null) {
			return preferences.edit().putBoolean("powerConnected", connected)
					.commit();
		}
		return false;
	}

	public boolean setShowLockScreen(boolean showLockScreen) {
		if (preferences != null) {
			return preferences.edit()
					.putBoolean("showLockScreen", showLockScreen)
					.commit();
		}
		return false;
	}

	/**
	 * Written both by SettingActivity's toggle and by LockService's broadcast receiver; whichever
	 * writes last wins.
	 */
	public boolean setSpeedCharging(boolean speedCharging) {
		if (preferences != null) {
			return preferences.edit().putBoolean("speedCharging", speedCharging)
					.commit();
		}
		return false;
	}

}
