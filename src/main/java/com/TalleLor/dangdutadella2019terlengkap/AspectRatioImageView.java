/*
 * Sizes an ImageView so that it follows the intrinsic aspect ratio of its drawable, with an
 * optional cap set by a fraction of a chosen ancestor's size. The constructor reads the layout
 * attributes once into final fields. onMeasure first takes the content space each spec allows
 * (spec size minus padding) and may shrink it to the ancestor-based cap. Depending on which adjust
 * bits are set, it then passes EXACTLY specs built from that space and the drawable's proportions
 * to ImageView.onMeasure. When there is no drawable, no adjust bit, or the needed intrinsic
 * dimension is not positive, the original specs are passed through unchanged.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    /**
     * With only this flag set, onMeasure keeps the incoming width spec and derives the height from
     * the drawable's proportions. With both flags set, the drawable is scaled to fit inside both
     * bounds.
     */
    private final boolean adjustWidth;
    private final boolean adjustHeight;
    /**
     * Id of an ancestor, searched upward from the direct parent in onMeasure. The two ratios below
     * are fractions of that ancestor's size, and they are used only when at least one of them is
     * not 1.0.
     */
    private final int parentId;
    private final double widthRatio;
    private final double heightRatio;

    /**
     * A default style of 0 means only the XML attributes and the theme supply values.
     */
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The TypedArray must stay open until every read below is done, and then it is recycled.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // adjust is a bit set: bit 1 adjusts width and bit 2 adjusts height, so 3 enables both.
        adjustWidth = (arr.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 1) == 1;
        adjustHeight = (arr.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 2) == 2;
        // NO_ID means no ancestor limit, and both ratios default to 1.0.
        parentId = arr.getResourceId(R.styleable.AspectRatioImageView_parentId, View.NO_ID);
        widthRatio = arr.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
        heightRatio = arr.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);
        arr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored here, so an AT_MOST or UNSPECIFIED spec is treated as a bound
        // of its raw size, the same as EXACTLY.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int paddingWidth = getPaddingLeft() + getPaddingRight();
        final int paddingHeight = getPaddingTop() + getPaddingBottom();
        // These content bounds can be negative when the padding is larger than the spec size.
        double maxWidth = widthSize - paddingWidth;
        double maxHeight = heightSize - paddingHeight;

        // Limit the available size by a ratio of the size of the ancestor with the given id.
        if (parentId != View.NO_ID && (widthRatio != 1.0 || heightRatio != 1.0)) {
            // The walk stops at the first ancestor with a matching id, or when a parent is not a
            // View, as happens above the root view.
            View parentView = getParent() instanceof View ? (View)getParent() : null;
            while (parentView != null) {
                if (parentView.getId() == parentId) {
                    ViewGroup.LayoutParams lp = parentView.getLayoutParams();
                    if (lp != null) {
                        // A fixed positive layout width is used first; otherwise the measured
                        // width, left from the last measure pass, is used. The padding is
                        // subtracted after the ratio is applied: with widthRatio 0.5, lp.width 800
                        // and padding 20, the cap is 0.5*800-20 = 380.
                        double maxRatioWidth = widthRatio
                                * (lp.width > 0 ? lp.width : parentView.getMeasuredWidth())
                                - paddingWidth;
                        double maxRatioHeight = heightRatio
                                * (lp.height > 0 ? lp.height : parentView.getMeasuredHeight())
                                - paddingHeight;
                        // The ancestor cap can only tighten the bound. A cap that works out to
                        // zero or less is ignored.
                        if (maxRatioWidth > 0 && maxWidth > maxRatioWidth) {
                            maxWidth = maxRatioWidth;
                        }

                        if (maxRatioHeight > 0 && maxHeight > maxRatioHeight) {
                            maxHeight = maxRatioHeight;
                        }
                    }

                    // The search ends at the first match even if that ancestor has no layout
                    // params, so no higher ancestor with the same id is tried.
                    break;
                }

                parentView = parentView.getParent() instanceof View ? (View)parentView.getParent() : null;
            }
        }

        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The drawable is scaled by one factor so that both sides fit. For a 200x100 drawable
            // in a 400x300 space, the scales are 2 and 3, so the smaller one, 2, gives 400x200
            // before padding is added back. Adding 0.5 before the int cast rounds to the nearest
            // pixel.
            if (adjustWidth && adjustHeight) {
                double drawableWidth = drawable.getIntrinsicWidth();
                double drawableHeight = drawable.getIntrinsicHeight();
                if (drawableWidth > 0 && drawableHeight > 0) {
                    double scaleForWidth = Math.abs(maxWidth / drawableWidth);
                    double scaleForHeight = Math.abs(maxHeight / drawableHeight);
                    double scale = Math.min(scaleForWidth, scaleForHeight);
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec((int)(drawableWidth * scale + 0.5)
                                    + paddingWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec((int)(drawableHeight * scale + 0.5)
                                    + paddingHeight, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (adjustWidth) {
                double drawableWidth = drawable.getIntrinsicWidth();
                double drawableHeight = drawable.getIntrinsicHeight();
                // The width spec is kept, and the height becomes maxWidth*dh/dw. For example,
                // maxWidth 300 and a 200x100 drawable give a height of 150 plus paddingHeight.
                // maxWidth may already be reduced by the ancestor cap, even though the width spec
                // itself is passed through unchanged.
                if (drawableWidth > 0) {
                    super.onMeasure(
                            widthMeasureSpec,
                            MeasureSpec.makeMeasureSpec((int)(maxWidth * drawableHeight
                                            / drawableWidth + 0.5)
                                    + paddingHeight, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (adjustHeight) {
                double drawableWidth = drawable.getIntrinsicWidth();
                double drawableHeight = drawable.getIntrinsicHeight();
                // This mirrors the width-only case. The height spec is kept, and the width becomes
                // maxHeight*dw/dh plus paddingWidth.
                if (drawableHeight > 0) {
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec((int)(maxHeight * drawableWidth
                                            / drawableHeight + 0.5)
                                    + paddingWidth, MeasureSpec.EXACTLY),
                            heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                // With no adjust bit set, the view behaves as a plain ImageView.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
