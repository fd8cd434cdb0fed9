package com.TalleLor.dangdutadella2019terlengkap;

/**
 * The attribute arrays that custom views read.
 */
public final class ViewAttrs {
    private ViewAttrs() {
    }

    public static final class Styleable {
        /** 0 adjust, 1 heightRatio, 2 parentId, 3 widthRatio */
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
    }
}
