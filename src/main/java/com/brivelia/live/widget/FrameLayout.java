/*
 * A focus-highlight container that draws a nine-patch border around whichever descendant holds
 * focus, and slides that border to each newly focused descendant. The view registers a global
 * focus listener while it is attached to a window. On each focus change it captures the current
 * and target rectangles in a PropertyBundle keyed by a ValueAnimator. Each animation frame then
 * replaces mRect, and dispatchDraw paints the border over the children. When this view itself
 * gains or loses focus and its scale exceeds 1, it grows or shrinks, and its listeners ask a
 * shadow callback to show or hide a shadow.
 */
package com.brivelia.live.widget;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver.OnGlobalFocusChangeListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.brivelia.live.util.InstalledAppsUtil;
import com.xw.app.main.R;

import java.util.HashMap;

@SuppressLint("NewApi")
public class FrameLayout extends com.brivelia.autofitviews.FrameLayout implements
		ValueAnimator.AnimatorUpdateListener, OnGlobalFocusChangeListener,
		IShadowWidget, IShadowWidgetCallback {

	/**
	 * Border rectangle in this view's coordinates. It is null while no descendant has focus, and
	 * each animation frame replaces it with a new Rect.
	 */
	private Rect mRect;
	/**
	 * Target rectangle for the next border animation. startAnimation copies it into a bundle and
	 * then clears it.
	 */
	private Rect mPendingRect;
	private static final int DEFAULT_SCALE_DURATION = 250;
	/**
	 * Scale reached when this view gains focus. Values of 1 or less turn the grow/shrink animation
	 * off.
	 */
	float focusScale = 1;
	long scaleAnimationDuration = DEFAULT_SCALE_DURATION;

	/**
	 * A value of 1 selects the overshoot interpolator in startAnimation. onGlobalFocusChanged sets
	 * it only around the first-focus call, then resets it to 0.
	 */
	int animationType = 0;

	private ImageView shadowView;
	private boolean showBord = true;

	/**
	 * Hides the shadow as soon as shrinking starts, then raises this view once the shrink ends.
	 */
	private AnimatorListener loseFocusScale = new AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
			perfomeShdow(false);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			FrameLayout.this.bringToFront();
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}
	};

	/**
	 * Shows the shadow only when growth ends, so the shadow is computed from the fully scaled
	 * size.
	 */
	private AnimatorListener gainsFocusScale = new AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			FrameLayout.this.bringToFront();
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			perfomeShdow(true);
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}
	};
	/**
	 * Receives the shadow show and hide requests; while it is null no shadow appears.
	 */
	private IShadowWidgetCallback shadowCallback;

	public FrameLayout(Context context) {
		super(context);
		init();
	}

	public FrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.Widget);
		// Only attributes actually set in XML are indexed, so unset ones keep their defaults:
		// scale 1, 250 ms, border shown.
		int count = typedArray.getIndexCount();
		for (int i = 0; i < count; i++) {
			int index = typedArray.getIndex(i);
			if (index == R.styleable.Widget_focusScale) {
				setFocusScale(typedArray.getFloat(index, 1));
			} else if (index == R.styleable.Widget_focusScaleDuration) {
				setScaleAnimationDuration(typedArray.getInt(index,
						DEFAULT_SCALE_DURATION));
			} else if (index == R.styleable.Widget_showBord) {
				setShowBord(typedArray.getBoolean(index, true));
			}
		}
		typedArray.recycle();
		init();
	}

	/**
	 * Unlike the two-argument form, this constructor does not read the Widget attributes, so the
	 * defaults stay in effect.
	 */
	public FrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void setShowBord(boolean showBord) {
		this.showBord = showBord;
	}

	public void setScaleAnimationDuration(long duration) {
		this.scaleAnimationDuration = duration;
	}

	public long getScaleAnimationDuration() {
		return scaleAnimationDuration;
	}

	public void setFocusScale(float scale) {
		this.focusScale = scale;
	}

	public float getFocusScale() {
		return focusScale;
	}

	private void init() {
		// setP9ngDrawable ignores anything that is not a NinePatchDrawable, in which case no
		// border is drawn.
		setP9ngDrawable(InstalledAppsUtil.getDrawable(this.getContext(),R.drawable.ic_live_focus9));
		this.setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener is tied to the attached lifetime and removed on detach, where running
		// border animators are also cancelled.
		this.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
		this.clearAnimation();
		animatorCancel();
	}

	@Override
	public void setShadowCallback(IShadowWidgetCallback callback) {
		this.shadowCallback = callback;
	}

	private boolean checkFocusScaleValid() {
		return getFocusScale() > 1;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		// Raising this view before scaling lets the enlarged view draw over its siblings.
		if (this.checkFocusScaleValid()) {
			this.bringToFront();
			performFocusScale(gainFocus);
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	/**
	 * On gain, scales to focusScale with an overshoot of tension 3.8. On loss, returns to scale 1
	 * with a decelerating curve. Both use the same duration.
	 */
	private void performFocusScale(boolean gainFocus) {
		final ViewPropertyAnimator animate = animate();
		if (gainFocus) {
			animate.setInterpolator(new OvershootInterpolator(3.8f));
			animate.scaleX(getFocusScale()).scaleY(getFocusScale())
					.setDuration(getScaleAnimationDuration())
					.setListener(gainsFocusScale).start();
		} else {
			animate.setInterpolator(new DecelerateInterpolator());
			animate.scaleX(1).scaleY(1)
					.setDuration(getScaleAnimationDuration())
					.setListener(loseFocusScale).start();
		}
	}

	/**
	 * The centre comes from the layout position in the parent's coordinates and the size from the
	 * scaled bounds. For example, left 100, top 50, 200x100 at scale 1.2 gives centre (200,100)
	 * and size 240x120.
	 */
	protected void perfomeShdow(boolean showShadow) {
		if (showShadow) {
			bringToFront();
			if (shadowCallback != null) {
				shadowCallback.showShadow(null, getLeft() + getWidth() / 2,
						getTop() + getHeight() / 2,
						(int) (getWidth() * getFocusScale()),
						(int) (getHeight() * getFocusScale()));
			}
		} else {
			if (shadowCallback != null) {
				shadowCallback.hideShadow();
			}
		}
	}

	Bitmap shadowBitmap = null;
	private int mOffsetX = 0;
	private int mOffsetY = 0;

	@Override
	public void showShadow(Drawable shadow, int x, int y, int width, int height) {
		// A non-positive size returns before any view or bitmap work.
		if (width <= 0 || height <= 0)
			return;
		android.widget.FrameLayout.LayoutParams lparam;

		// Worked example: width 240, height 120, and nine-patch padding 10 on the left and top.
		// That gives ow 239, oh 119 and offsets -10. The layout becomes 259x139 with a left margin
		// of x-119-10, enlarging the shadow by the padding on each side.
		int ow = width - 1;
		int oh = height - 1;
		try {
			// The ImageView is created once and reused. Its nine-patch padding is stored as
			// negative offsets for later layout.
			if (shadowView == null) {
				shadowView = new ImageView(getContext());
				Drawable d = getResources().getDrawable(
						R.drawable.ic_live_focus9);
				shadowView.setBackgroundDrawable(d);
				if (d instanceof NinePatchDrawable) {
					Rect rect = new Rect();
					((NinePatchDrawable) d).getPadding(rect);
					mOffsetX = -rect.left;
					mOffsetY = -rect.top;
				}
				addView(shadowView);
				shadowView.setVisibility(View.INVISIBLE);
			}
			// The previous bitmap is recycled before a new one of the requested size is created.
			if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
				shadowBitmap.recycle();
				shadowBitmap = null;
			}
			try {
				shadowBitmap = Bitmap.createBitmap(ow, oh, Config.ARGB_4444);
				shadowView.setImageBitmap(shadowBitmap);
			} catch (OutOfMemoryError e) {
			}
			shadowView.invalidate();
			shadowView.setVisibility(View.VISIBLE);

			lparam = (android.widget.FrameLayout.LayoutParams) shadowView.getLayoutParams();
			lparam.width = ow - mOffsetX * 2;
			lparam.height = oh - mOffsetY * 2;
			lparam.setMargins(x - ow / 2 + mOffsetX, y - oh / 2 + mOffsetY, 0,
					0);
			shadowView.setLayoutParams(lparam);
			shadowView.bringToFront();
		} catch (OutOfMemoryError e) {
		}

	}

	@Override
	public void hideShadow() {
		if (shadowView != null) {
			// Hidden with GONE rather than removed, so the next showShadow reuses the view.
			shadowView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The border is drawn after the children so it overlays them. Drawing needs borderEnable,
		// showBord and a non-null mRect.
		super.dispatchDraw(canvas);
		if (isBorderEnable() && showBord) {
			if (mRect != null) {
				synchronized (mRect) {
					drawBorder(canvas, mRect);
				}
			}
		}
	}

	private boolean borderEnable = true;

	public void setBorderEnable(boolean enable) {
		this.borderEnable = enable;
	}

	public boolean isBorderEnable() {
		return borderEnable;
	}

	/**
	 * Cancels any running border animation first. The animated fraction, not the animated value,
	 * drives interpolation in onAnimationUpdate.
	 */
	private void startAnimation() {
		animatorCancel();
		final ValueAnimator animator = ValueAnimator.ofFloat(1.0f);
		if (animationType == 1) {
			animator.setInterpolator(new OvershootInterpolator(3.8f));
		}
		animator.addUpdateListener(this);
		mAnimatorMap.put(animator,
				new PropertyBundle(mRect, mPendingRect));
		animator.setDuration(getScaleAnimationDuration()).start();
		mPendingRect = null;
	}

	/**
	 * Start and end rectangles of one border animation; a null rectangle becomes an empty Rect.
	 */
	private static class PropertyBundle {
		Rect currentRect;
		Rect targetRect;

		PropertyBundle(Rect current, Rect target) {
			setCurrentRect(current);
			setTargetRect(target);
		}

		void setCurrentRect(Rect current) {
			if(current==null){
				currentRect = new Rect();
			}else{
				currentRect = current;
			}
		}

		void setTargetRect(Rect target) {
			if(target==null){
				targetRect = new Rect();
			}else{
				targetRect = target;
			}
		}

		/**
		 * Interpolates each edge linearly and truncates to int. With the overshoot curve the
		 * fraction can exceed 1. For example, left 0 to 100 gives 50 at 0.5 and 110 at 1.1.
		 */
		Rect getRectAnimation(float scale) {
			Rect rect = new Rect();
			rect.left = currentRect.left
					+ (int) ((targetRect.left - currentRect.left) * scale);
			rect.right = currentRect.right
					+ (int) ((targetRect.right - currentRect.right) * scale);
			rect.top = currentRect.top
					+ (int) ((targetRect.top - currentRect.top) * scale);
			rect.bottom = currentRect.bottom
					+ (int) ((targetRect.bottom - currentRect.bottom) * scale);
			return rect;
		}
	}

	private Drawable p9ngdrawable = null;

	/**
	 * Non-nine-patch drawables are ignored, so the earlier border drawable stays.
	 */
	public void setP9ngDrawable(Drawable p9ngdrawable) {
		if (p9ngdrawable instanceof NinePatchDrawable) {
			this.p9ngdrawable = p9ngdrawable;
		}
	}

	protected void drawBorder(Canvas canvas, Rect rect) {
		// No border is drawn while the parent is itself an IShadowWidget.
		if (getParent() != null && getParent() instanceof IShadowWidget) {
			return;
		}
		Rect r = new Rect(rect);
		if (p9ngdrawable != null) {
			Rect temp = new Rect();
			if (p9ngdrawable instanceof NinePatchDrawable) {
				((NinePatchDrawable) p9ngdrawable).getPadding(temp);
			}
			// Widens the rectangle by the nine-patch padding so the frame surrounds the child. For
			// example, padding 8 turns (10,10,50,50) into (2,2,58,58).
			r.left = r.left - temp.left;
			r.top = r.top - temp.top;
			r.right = r.right + temp.right;
			r.bottom = r.bottom + temp.bottom;
			p9ngdrawable.setBounds(r);
			p9ngdrawable.draw(canvas);
		}
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		// Draws the drawable at its current bounds size. Opaque drawables get RGB_565, all others
		// ARGB_8888.
		Rect bounds = drawable.getBounds();
		int w = bounds.right - bounds.left;
		int h = bounds.bottom - bounds.top;
		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
						: Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	public void onGlobalFocusChanged(View oldFocus, View newFocus) {
		// When focus leaves this subtree, the border is cleared, animations stop, and a redraw
		// removes the old frame.
		if (!InstalledAppsUtil.isDescendant(this, newFocus)) {
			mRect = null;
			mPendingRect = null;
			animatorCancel();
			this.postInvalidate();
		} else {
			this.bringToFront();
			this.postInvalidate();
			// On first focus, the border moves from the original location to the current one with
			// an overshoot.
			if (mRect == null || mRect.isEmpty()) {
				mRect = getOriginalLocationInTree(newFocus);
				mPendingRect = getLocationInTree(newFocus);
				animationType = 1;
				startAnimation();
				animationType = 0;
			} else {
				synchronized (mRect) {
					animationType = 0;
					// When focus moves within the subtree, the border animates from its current
					// rectangle to the new child.
					mPendingRect = getLocationInTree(newFocus);
					startAnimation();
				}
			}
		}
	}


	/**
	 * Links each running animator to its bundle. onAnimationUpdate ignores animators missing from
	 * this map, so cancelled ones no longer move mRect.
	 */
	private HashMap<Animator, PropertyBundle> mAnimatorMap = new HashMap<Animator, PropertyBundle>();

	private void animatorCancel() {
		if (mAnimatorMap.size() > 0) {
			// Cancels from a copy so that map changes made while cancelling cannot disturb the
			// loop.
			HashMap<Animator, PropertyBundle> temp = (HashMap<Animator, PropertyBundle>) mAnimatorMap
					.clone();
			for (Animator animator : temp.keySet()) {
				animator.cancel();
			}
			mAnimatorMap.clear();
		}
	}

	protected Rect getOriginalLocationInTree(View view) {
		if (!InstalledAppsUtil.isDescendant(this, view)) {
			return null;
		}
		int ow = view.getWidth();
		int oh = view.getHeight();
		int offsetX, offsetY;
		int[] location = new int[2];
		getLocationInWindow(location);
		int left = location[0];
		int top = location[1];
		int[] location2 = new int[2];
		view.getLocationInWindow(location2);
		// Subtracting this view's window position turns the child's window position into
		// coordinates relative to this view.
		offsetX = location2[0] - left;
		offsetY = location2[1] - top;
		return new Rect(offsetX, offsetY, offsetX + ow, offsetY + oh);
	}

	protected Rect getLocationInTree(View view) {
		if (!InstalledAppsUtil.isDescendant(this, view)) {
			return null;
		}
		int ow = view.getWidth();
		int oh = view.getHeight();
		int offsetX, offsetY;
		int[] location = new int[2];
		getLocationInWindow(location);
		int left = location[0];
		int top = location[1];
		int[] location2 = new int[2];
		view.getLocationInWindow(location2);
		offsetX = location2[0] - left;
		offsetY = location2[1] - top;
		return new Rect(offsetX, offsetY, offsetX + ow, offsetY + oh);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		try {
			PropertyBundle bundle = mAnimatorMap.get(animation);
			if (bundle == null)
				return;
			float scale = animation.getAnimatedFraction();
			// Frames only update a non-null mRect, so a border cleared by a focus loss stays
			// cleared.
			if (mRect != null) {
				synchronized (mRect) {
					mRect = bundle.getRectAnimation(scale);
					this.postInvalidate();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
