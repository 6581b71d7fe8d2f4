/*
 * Numbers below 1000 stay plain, negatives included; 999999 rounds up to "1000.0K" rather than
 * "1.0M".
 */
package com.bytedance.tiktok.utils;

import java.util.Locale;

/**
 * Short counts for labels: 950, 1.5K, 2.3M.
 */
public class NumUtils {
    public static String numberFilter(int number) {
        if (number < 1000) return String.valueOf(number);
        if (number < 1000000) return String.format(Locale.US, "%.1fK", number / 1000f);
        return String.format(Locale.US, "%.1fM", number / 1000000f);
    }
}
