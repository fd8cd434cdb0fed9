package com.TalleLor.dangdutadella2019terlengkap;

/**
 * Formats a time in milliseconds as m:ss, or h:mm:ss from one hour on; negative times give 0:00.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String format(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        long hours = seconds / 3600L;
        long minutes = (seconds / 60L) % 60L;
        if (hours > 0) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60L);
        }
        return String.format(java.util.Locale.US, "%d:%02d", minutes, seconds % 60L);
    }
}
