/*
 * Keeps one activity class reference in a static field shared across the process.
 */
package util.lockscreen;

/**
 * An activity LockBroadcastReceiver opens instead of SpeedChargingActivity; null unless set.
 */
public class LockActivityConfig {
	public static Class<?> activityClass;
}
