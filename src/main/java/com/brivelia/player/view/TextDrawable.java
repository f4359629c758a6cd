/*
 * Draws a CharSequence, laid out as a StaticLayout as wide as the text, optionally over a
 * background drawable. Size, typeface, style and color come from the theme's textAppearance at
 * construction. Any setter that changes the text or its metrics rebuilds the layout and
 * invalidates the drawable. Intrinsic size comes from the text bounds, grown to fit a nine-patch
 * background's padding. draw() moves to the bounds origin, paints the background at intrinsic
 * size, then paints the text centered inside the padded area. A color state list drives color
 * changes on state updates.
 */
package com.brivelia.player.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import com.brivelia.dev.common.util.ScreenParameter;

public class TextDrawable extends Drawable {
    private static final int[] TEXT_APPEARANCE_ATTRS = new int[]{
            android.R.attr.textAppearance};
    /**
     * TypedArray.getIndex returns positions in this array, so the constructor's switch cases 0 to
     * 3 depend on this exact order.
     */
    private static final int[] TEXT_ATTRS = new int[]{
            android.R.attr.textSize, android.R.attr.typeface,
            android.R.attr.textStyle, android.R.attr.textColor};

    private Context context;
    private Resources resources;
    private Drawable background;
    private ColorStateList textColor;
    private StaticLayout layout;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    /**
     * textBounds holds the laid-out text size from the origin. bounds is a copy of the rectangle
     * given through setBounds.
     */
    private Rect textBounds, bounds = new Rect();
    private CharSequence text = "";
    private TextPaint paint;


    public TextDrawable(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.textBounds = new Rect();
        this.paint = new TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.density = resources.getDisplayMetrics().density;
        paint.setDither(true);

        TypedArray appearance = context.getTheme().obtainStyledAttributes(
                TEXT_APPEARANCE_ATTRS);
        // Returns -1 when the theme defines no textAppearance, and then the defaults below are
        // used.
        int appearanceId = appearance.getResourceId(0, -1);
        appearance.recycle();

        TypedArray textAttrs = null;
        if (appearanceId != -1) {
            textAttrs = context.obtainStyledAttributes(appearanceId, TEXT_ATTRS);
        }
        // The value is in pixels, because it is passed to setTextSizePx unconverted.
        int textSize = 15;
        ColorStateList textColor = null;
        int typefaceIndex = -1, styleIndex = -1;
        if (textAttrs != null) {
            for (int index = 0; index < textAttrs.getIndexCount(); index++) {
                int attr = textAttrs.getIndex(index);
                switch (attr) {
                    case 0:
                        textSize = textAttrs.getDimensionPixelSize(attr, textSize);
                        break;
                    case 1:
                        typefaceIndex = textAttrs.getInt(attr, typefaceIndex);
                        break;
                    case 2:
                        styleIndex = textAttrs.getInt(attr, styleIndex);
                        break;
                    case 3:
                        textColor = textAttrs.getColorStateList(attr);
                        break;
                }
            }
            textAttrs.recycle();
        }

        if (textColor == null) {
            textColor = ColorStateList.valueOf(Color.BLACK);
        }
        this.setTextColor(textColor);
        this.setTextSizePx(textSize);
        Typeface tf = null;
        // Values 1 to 3 pick a built-in family. Any other value leaves tf null, so
        // setTypefaceStyle falls back to a default typeface.
        switch (typefaceIndex) {
            case 1:
                tf = Typeface.SANS_SERIF;
                break;
            case 2:
                tf = Typeface.SERIF;
                break;
            case 3:
                tf = Typeface.MONOSPACE;
                break;
        }
        this.setTypefaceStyle(tf, styleIndex);
    }

    /**
     * Padding is captured only for a NinePatchDrawable. Without it, intrinsic size and text
     * placement ignore the background.
     */
    public void setBackground(Drawable background) {
        if (background instanceof NinePatchDrawable) {
            mBackPadding = new Rect();
            background.getPadding(mBackPadding);
            Log.d("TextDrawable", "mBackPadding=" + mBackPadding);
        }
        this.background = background;
        invalidateSelf();
    }

    public void setText(CharSequence text) {
        this.text = null != text ? text : "";
        updateLayout();
    }

    /**
     * The value is converted to pixels with the display metrics; for example, 10 in
     * COMPLEX_UNIT_DIP at density 2 becomes 20 px.
     */
    public void setTextSize(int unit, float value) {
        setTextSizePx(TypedValue.applyDimension(unit, value, resources
                .getDisplayMetrics()));
    }

    /**
     * Skips rebuilding the layout when the size is unchanged.
     */
    private void setTextSizePx(float size) {
        if (size != paint.getTextSize()) {
            paint.setTextSize(size);
            updateLayout();
        }
    }

    /**
     * Whenever ScreenParameter returns an application typeface, that typeface replaces tf and the
     * layout is rebuilt. Otherwise tf is applied only if it differs from the current typeface.
     */
    public void setTypeface(Typeface tf) {
        Typeface appTypeface = ScreenParameter.getTypeFace(context.getApplicationContext());
        if (appTypeface != null) {
            paint.setTypeface(appTypeface);
            updateLayout();
        } else {
            if (paint.getTypeface() != tf) {
                paint.setTypeface(tf);
                updateLayout();
            }
        }
    }

    /**
     * Style bits the resulting typeface lacks are faked on the paint. For example, style 3 (bold
     * and italic) on a typeface reporting only bold leaves need = 2, which gives a -0.25 skew and
     * no fake bold. A style of zero or less clears both fakes.
     */
    public void setTypefaceStyle(Typeface tf, int style) {
        if (style > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            setTypeface(tf);
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            int need = style & ~typefaceStyle;
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint
                    .setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f
                            : 0);
        } else {
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            setTypeface(tf);
        }
    }

    public void setTextColor(int textColor) {
        this.setTextColor(ColorStateList.valueOf(textColor));
    }

    /**
     * Applies the color for the drawable's current state right away.
     */
    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        updateColor(getState());
    }

    /**
     * The width is the text's full desired width, so text wraps only at explicit line breaks.
     * textBounds then takes the layout's width and height.
     */
    private void updateLayout() {
        float w = Layout.getDesiredWidth(text, paint);
        layout = new StaticLayout(text, paint, (int) w, alignment, 1, 0,
                false);
        textBounds.set(0, 0, layout.getWidth(), layout.getHeight());
        invalidateSelf();
    }

    /**
     * State sets with no matching color use white. It returns true only when the paint color
     * actually changes, which onStateChange passes on to request a redraw.
     */
    private boolean updateColor(int[] state) {
        int color = textColor.getColorForState(state,
                Color.WHITE);
        if (paint.getColor() != color) {
            paint.setColor(color);
            return true;
        }
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        this.bounds.set(bounds);
    }

    public boolean isStateful() {
        return textColor.isStateful();
    }

    protected boolean onStateChange(int[] state) {
        return updateColor(state);
    }

    /**
     * Without nine-patch padding, the height is the text height. With padding, text 50 high
     * against a 60-high background with 10 + 10 padding exceeds the 40 inner space, giving 70,
     * while text 30 high gives the background's 60.
     */
    public int getIntrinsicHeight() {
        int h = 0;
        if (!textBounds.isEmpty()) {
            h = textBounds.bottom - textBounds.top;
        }
        if (background != null && mBackPadding != null) {
            int bh = background.getIntrinsicHeight();
            if (h > bh - mBackPadding.top - mBackPadding.bottom) {
                h += mBackPadding.top + mBackPadding.bottom;
            } else {
                h = bh;
            }
        }
        return h;
    }

    private Rect mBackPadding;

    /**
     * Width follows the same rule as height. With no text and no padded background, it returns -1,
     * the Drawable value for no intrinsic size.
     */
    public int getIntrinsicWidth() {
        int w = 0;
        if (!textBounds.isEmpty()) {
            w = textBounds.right - textBounds.left;
        }
        if (background != null && mBackPadding != null) {
            int bw = background.getIntrinsicWidth();
            if (w > bw - mBackPadding.left - mBackPadding.right) {
                w += mBackPadding.left + mBackPadding.right;
            } else {
                w = bw;
            }
        } else if (textBounds.isEmpty()) {
            // Text bound is undefined, and there is no background.
            w = -1;
        }
        return w;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        // Drawing is done from the bounds origin, so the background and text use local
        // coordinates. save and restore undo this for the caller.
        if (!bounds.isEmpty()) {
            canvas.translate(bounds.left, bounds.top);
        }
        drawBackground(canvas);
        drawText(canvas);
        canvas.restore();
    }

    private void drawBackground(Canvas canvas) {
        if (background != null) {
            // The background is sized to the intrinsic size, not to the bounds.
            background.setBounds(0, 0, getIntrinsicWidth(),
                    getIntrinsicHeight());
            background.draw(canvas);
        }
    }

    /**
     * With padding, the text is centered inside the bounds minus the padding, using integer
     * halves. For example, a bounds width of 200, side padding of 10 and 10, and text 100 wide
     * give 180 of space and a left offset of 10 + 40 = 50. Text larger than the space stays at the
     * padding edge. Without padding, the text is drawn at the origin.
     */
    private void drawText(Canvas canvas) {
        canvas.save();
        if (mBackPadding != null) {
            int availWidth = bounds.right - bounds.left - mBackPadding.left
                    - mBackPadding.right;
            int availHeight = bounds.bottom - bounds.top - mBackPadding.top
                    - mBackPadding.bottom;
            int txtW = textBounds.right - textBounds.left;
            int txtH = textBounds.bottom - textBounds.top;
            int top = mBackPadding.top, left = mBackPadding.left;
            if (availWidth > txtW) {
                left += (availWidth - txtW) / 2;
            }
            if (availHeight > txtH) {
                top += (availHeight - txtH) / 2;
            }
            canvas.translate(left, top);
        }
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Only the text paint's alpha changes; the background is not affected.
     */
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
        }
    }

    /**
     * Reports translucent regardless of color or background.
     */
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The filter applies only to the text paint.
     */
    public void setColorFilter(ColorFilter cf) {
        if (paint.getColorFilter() != cf) {
            paint.setColorFilter(cf);
        }
    }
}
