/*
 * Robolectric tests for this package's own focus FrameLayout, as opposed to the platform
 * android.widget.FrameLayout used as the activity's root. Each test builds the layout from an
 * attribute set and adds focusable children placed by margins. It then moves focus and idles the
 * main looper so the 100 ms scale work ends before asserting. One test reads the nine-patch
 * border's bounds after a draw into a bitmap. The other checks the scale factor and the calls made
 * to the shadow callback.
 */
package com.brivelia.live.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.xw.app.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameLayoutTest {
    private Activity activity;
    /**
     * Platform layout set as the activity's content. Views added to it sit outside the tested
     * layout, so focusing one takes focus away from it.
     */
    private android.widget.FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new android.widget.FrameLayout(activity);
        activity.setContentView(root);
    }

    private FrameLayout inflate(String scale) {
        return new FrameLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.focusScale, scale)
                .addAttribute(R.attr.focusScaleDuration, "100")
                .addAttribute(R.attr.showBord, "true").build());
    }

    /** A focusable view at (left, top) in parent. */
    private View child(android.widget.FrameLayout parent, View view, int left, int top, int width, int height) {
        // requestFocus skips a view that is not focusable in touch mode while the window is in
        // touch mode, so both flags are set.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(width, height);
        // With the default gravity, the platform FrameLayout places a child by its left and top
        // margins, which puts the child at (left, top).
        params.setMargins(left, top, 0, 0);
        parent.addView(view, params);
        return view;
    }

    private void settle() {
        // Advances the paused main looper's clock by 500 ms, which runs the focus callbacks and
        // lets the 100 ms scale animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Rect borderAfterDraw(FrameLayout layout, Drawable border) {
        // Bounds are reset to empty first, so the result shows only what this draw set. A draw
        // that places no border leaves them empty, and the last check relies on that.
        border.setBounds(0, 0, 0, 0);
        layout.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        return border.getBounds();
    }

    @Test
    public void borderFollowsFocusAndClearsWhenItLeaves() {
        FrameLayout layout = inflate("1.2");
        View first = child(layout, new View(activity), 10, 20, 100, 50);
        View second = child(layout, new View(activity), 150, 100, 100, 50);
        root.addView(layout, new android.widget.FrameLayout.LayoutParams(400, 300));
        View outside = child(root, new View(activity), 0, 400, 10, 10);
        Drawable border = activity.getResources().getDrawable(R.drawable.ic_live_focus9);
        layout.setP9ngDrawable(border);
        Rect padding = new Rect();
        border.getPadding(padding);
        // Nonzero padding makes the expected rectangles differ from the child bounds, so the
        // checks prove that padding is added.
        assertTrue(padding.left > 0);
        settle();

        first.requestFocus();
        settle();
        // The first child spans (10,20) to (110,70). The border is those bounds pushed outward by
        // the nine-patch padding on each side.
        assertEquals(new Rect(10 - padding.left, 20 - padding.top, 110 + padding.right, 70 + padding.bottom),
                borderAfterDraw(layout, border));

        second.requestFocus();
        settle();
        assertEquals(new Rect(150 - padding.left, 100 - padding.top, 250 + padding.right, 150 + padding.bottom),
                borderAfterDraw(layout, border));

        outside.requestFocus();
        settle();
        assertTrue(borderAfterDraw(layout, border).isEmpty());
    }

    @Test
    public void focusScaleGrowsAndShowsShadow() {
        FrameLayout layout = inflate("1.2");
        child(root, layout, 0, 0, 200, 100);
        View other = child(root, new View(activity), 0, 300, 10, 10);
        final List<String> calls = new ArrayList<>();
        layout.setShadowCallback(new IShadowWidgetCallback() {
            public void showShadow(Drawable shadow, int x, int y, int width, int height) {
                calls.add("show " + x + "," + y + " " + width + "x" + height);
            }

            public void hideShadow() {
                calls.add("hide");
            }
        });
        settle();

        layout.requestFocus();
        settle();
        assertEquals(1.2f, layout.getScaleX(), 0.001f);
        // The centre of the 200x100 layout is (100,50), and 200x100 scaled by 1.2 gives 240x120.
        assertEquals("[show 100,50 240x120]", calls.toString());

        other.requestFocus();
        settle();
        assertEquals(1f, layout.getScaleX(), 0.001f);
        // Losing focus brings the scale back to 1 and adds a single hide, with no second show.
        assertEquals("[show 100,50 240x120, hide]", calls.toString());
    }

}
