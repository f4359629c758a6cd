/*
 * A support-library RecyclerView subclass with only the inflation constructor, which passes
 * straight through.
 */
package com.brivelia.autofitviews;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends android.support.v7.widget.RecyclerView {
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
