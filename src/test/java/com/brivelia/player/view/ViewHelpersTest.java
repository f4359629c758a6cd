/*
 * Tests PlatformUtil's lookups and TextDrawable. Icons are told apart by the colour of their
 * centre pixel, and labels are checked against fixed expected strings. TextDrawable's intrinsic
 * size and drawn colour are compared with what TextPaint and the theme give for the same text.
 * Native graphics mode makes drawing and measuring run through real rendering.
 */
package com.brivelia.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.xw.app.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewHelpersTest {
    /**
     * 21 platform keys, each expected to return a BitmapDrawable icon.
     */
    private static final String[] KEYS = {"163", "56w", "cntv", "funshion", "qiyi", "letv", "pps", "pptv", "qqlive", "sina",
            "sohu", "tudou", "youku", "tv189", "xunlei", "baofeng", "imgo", "wasu", "bilibili", "acfun", "baidu"};
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachPlatformHasItsOwnIcon() {
        Map<Integer, String> colours = new HashMap<>();
        for (String key : KEYS) {
            Bitmap icon = ((BitmapDrawable) PlatformUtil.getPlatformIcon(activity, key)).getBitmap();
            // Map.put returns the key already stored for this centre colour, so a non-null result
            // means two keys share an icon.
            String before = colours.put(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), key);
            assertNull(key + " looks like " + before, before);
        }
        // The alias imgotv must give the same icon as imgo.
        Bitmap imgotv = ((BitmapDrawable) PlatformUtil.getPlatformIcon(activity, "imgotv")).getBitmap();
        assertEquals("imgo", colours.get(imgotv.getPixel(imgotv.getWidth() / 2, imgotv.getHeight() / 2)));
        assertNull(PlatformUtil.getPlatformIcon(activity, "unknown"));
        assertNull(PlatformUtil.getPlatformIcon(activity, null));
    }

    @Test
    public void labelsFollowTheirRules() {
        // Labels are 1-based. A suffix after $ is added in brackets only when it is non-empty and
        // the entry has a single $, as the x$ and a$b$c cases show.
        assertEquals("源1(HD)", PlatformUtil.getSourceLabel(new String[]{"x$HD"}, 0));
        assertEquals("源1", PlatformUtil.getSourceLabel(new String[]{"x$"}, 0));
        assertEquals("源1", PlatformUtil.getSourceLabel(new String[]{"a$b$c"}, 0));
        // Index 2 lies past the one-element array and still gives 源3, as does a null array at
        // index 1. Only a negative index gives null.
        assertEquals("源3", PlatformUtil.getSourceLabel(new String[]{"x$HD"}, 2));
        assertEquals("源2", PlatformUtil.getSourceLabel(null, 1));
        assertNull(PlatformUtil.getSourceLabel(new String[]{"x$HD"}, -1));
        // Modes 0 to 4 are named in turn. Mode 5 is expected to fall back to the first name.
        String[] scales = {"原始比例", "全屏", "16:9", "4:3", "智能适配", "原始比例"};
        for (int mode = 0; mode < scales.length; mode++) {
            assertEquals(scales[mode], PlatformUtil.getScaleModeName(mode));
        }
        assertEquals("硬解", PlatformUtil.getDecodeModeName(100));
        assertEquals("软解", PlatformUtil.getDecodeModeName(101));
        // Any decode type other than 100 and 101, here 7, gets the smart-decode name.
        assertEquals("智能解码", PlatformUtil.getDecodeModeName(7));
    }

    private static int desiredWidth(String text, float size) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(size);
        // Truncated to int so it matches an intrinsic width.
        return (int) Layout.getDesiredWidth(text, paint);
    }

    @Test
    public void textDrawableTakesTheThemesTextAppearance() {
        // Reads the size and default-state colour of the theme's text appearance, which a
        // TextDrawable with no size set is expected to use.
        TypedArray theme = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textAppearance});
        TypedArray appearance = activity.obtainStyledAttributes(theme.getResourceId(0, -1),
                new int[]{android.R.attr.textSize, android.R.attr.textColor});
        int size = appearance.getDimensionPixelSize(0, 0);
        int colour = appearance.getColorStateList(1).getColorForState(new int[0], 0);
        theme.recycle();
        appearance.recycle();

        TextDrawable drawable = new TextDrawable(activity);
        drawable.setText("频道");
        assertEquals(desiredWidth("频道", size), drawable.getIntrinsicWidth());
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        int strongest = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // Keeps the most opaque pixel, starting from fully transparent 0. Glyph edges are
                // antialiased, so only the most solid pixel is a fair sample of the text colour.
                strongest = Color.alpha(pixel) > Color.alpha(strongest) ? pixel : strongest;
            }
        }
        // Alpha is forced to FF on both sides, so only the RGB values are compared.
        assertEquals(Integer.toHexString(colour | 0xFF000000), Integer.toHexString(strongest | 0xFF000000));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textSizeAppliesItsUnit() {
        TextDrawable drawable = new TextDrawable(activity);
        drawable.setText("频道");
        drawable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        // xhdpi has density 2, so 10 dip measures as 20 px.
        assertEquals(desiredWidth("频道", 20), drawable.getIntrinsicWidth());
    }

    @Test
    public void intrinsicSizeFollowsTextAndNinePatchBackground() {
        TextDrawable drawable = new TextDrawable(activity);
        // With no text and no background, the width is -1 and the height is 0.
        assertEquals(-1, drawable.getIntrinsicWidth());
        assertEquals(0, drawable.getIntrinsicHeight());

        // the focus frame is 24x24 with 4 px padding on each side
        Drawable background = activity.getResources().getDrawable(R.drawable.ic_live_focus9);
        drawable.setBackground(background);
        // With no text, the nine-patch's own 24 px size sets the width.
        assertEquals(24, drawable.getIntrinsicWidth());

        drawable.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        drawable.setText("频道");
        int textWidth = desiredWidth("频道", 30);
        // 30 px text plus 4 px of padding on each side gives the text width plus 8.
        assertEquals(textWidth + 8, drawable.getIntrinsicWidth());
        assertTrue(drawable.getIntrinsicHeight() > 30);

        drawable.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4);
        drawable.setText(".");
        // With tiny text, the 24x24 background size wins as a minimum.
        assertEquals(24, drawable.getIntrinsicWidth());
        assertEquals(24, drawable.getIntrinsicHeight());
        drawable.setBounds(0, 0, 24, 24);
        // Drawing at that minimum size must not throw.
        drawable.draw(new Canvas(Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)));
    }
}
