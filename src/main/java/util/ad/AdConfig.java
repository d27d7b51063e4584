/*
 * Holds one shared text value, empty until some code assigns it.
 */
package util.ad;

/**
 * Ad values taken from the remote config.
 */
public class AdConfig {

	public static String configValue = "";
}
