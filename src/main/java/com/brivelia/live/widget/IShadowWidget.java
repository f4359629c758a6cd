/*
 * Widget that takes a callback to show or hide its shadow.
 */
package com.brivelia.live.widget;

public interface IShadowWidget {
    void setShadowCallback(IShadowWidgetCallback callback);
}
