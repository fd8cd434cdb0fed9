/*
 * Robolectric tests of how AspectRatioImageView sizes itself. Each test builds the view with a
 * 200x100 drawable and 10 px padding, measures it under AT_MOST limits and checks the size that
 * results.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioImageViewTest {
    /** a view from its attributes showing a 200x100 drawable, with 10 px padding on each side */
    private static AspectRatioImageView view(Context context, AttributeSetBuilder attrs) {
        AspectRatioImageView view = new AspectRatioImageView(context, attrs.build());
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(200);
        drawable.setIntrinsicHeight(100);
        view.setImageDrawable(drawable);
        // The padding takes 20 px off each dimension before scaling and adds it back to the
        // measured size, as the expected values below include.
        view.setPadding(10, 10, 10, 10);
        return view;
    }

    private static void measure(View view, int width, int height) {
        // AT_MOST lets the view choose any size up to these limits, so the asserted sizes show
        // what it chose.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
    }

    @Test
    public void fitsTheDrawableIntoTheOfferedSpace() {
        AspectRatioImageView view = view(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, "width|height"));
        // 300x300 inside the padding: scales 1.5 and 3, the smaller wins
        measure(view, 320, 320);
        assertEquals(320, view.getMeasuredWidth());
        assertEquals(170, view.getMeasuredHeight());
    }

    @Test
    public void ancestorWithTheIdLimitsTheSpace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout ancestor = new FrameLayout(activity);
        // The view looks up this id through its attributes. The ancestor is never measured and
        // only gets 600x400 layout params.
        ancestor.setId(R.id.contentAdLayout);
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(600, 400));
        FrameLayout between = new FrameLayout(activity);
        // The view is added under this extra layout rather than directly to the ancestor, so the
        // lookup has to go past the direct parent.
        ancestor.addView(between);
        AspectRatioImageView view = view(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adjust, "width|height").addAttribute(R.attr.parentId, "@id/contentAdLayout")
                .addAttribute(R.attr.widthRatio, "0.5").addAttribute(R.attr.heightRatio, "0.5"));
        between.addView(view);
        // limits 0.5 * 600 - 20 = 280 and 0.5 * 400 - 20 = 180 inside 480x480: scale 1.4
        measure(view, 500, 500);
        // Scale 1.4 makes the drawable 280x140, and adding the padding gives 300x160.
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(160, view.getMeasuredHeight());

        // in a window with no such ancestor the search ends at the root and the offered space
        // is used
        activity.setContentView(between = new FrameLayout(activity));
        between.addView(view = view(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adjust, "width|height").addAttribute(R.attr.parentId, "@id/contentAdLayout")
                .addAttribute(R.attr.widthRatio, "0.5")));
        // As in the first test, 300 px fits inside the padding and gives a width of 320. Only the
        // width is checked here.
        measure(view, 320, 320);
        assertEquals(320, view.getMeasuredWidth());
    }
}
