package com.TalleLor.dangdutadella2019terlengkap;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    /**
     * true when both are null or a equals b
     */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
