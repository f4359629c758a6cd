/*
 * Receives a shadow drawable with its bounds, or a hide request.
 */
package com.brivelia.live.widget;

import android.graphics.drawable.Drawable;

public interface IShadowWidgetCallback {
    void showShadow(Drawable shadow, int x, int y, int width, int height);

    void hideShadow();
}
