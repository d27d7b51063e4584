/*
 * Holds one shared DecimalFormat that the track rows use for their count labels.
 */
package com.util;

import java.text.DecimalFormat;

public class NumberFormats {

	// Play and like counts, grouped by thousands: 1234567 shows as 1,234,567.
	public static final DecimalFormat decimalFormat = new DecimalFormat("#,###");
}
