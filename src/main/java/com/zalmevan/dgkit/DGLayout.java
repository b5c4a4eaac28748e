/*
 * A FrameLayout subclass adding nothing beyond a context-only constructor.
 */
package com.zalmevan.dgkit;

import android.content.Context;
import android.widget.FrameLayout;

public class DGLayout extends FrameLayout {
    public DGLayout(Context context) {
        super(context);
    }
}
