// Stand-in for Material Components' CollapsingToolbarLayout: a FrameLayout that holds the toolbar
// and never draws a title of its own.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CollapsingToolbarLayout extends FrameLayout {
    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleEnabled(boolean enabled) {
    }
}
