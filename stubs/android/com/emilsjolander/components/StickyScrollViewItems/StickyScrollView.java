/*
 * Stand-in for the StickyScrollViewItems library's StickyScrollView, which no registry serves:
 * a plain ScrollView (its sticky headers are not reproduced).
 */
package com.emilsjolander.components.StickyScrollViewItems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class StickyScrollView extends ScrollView {

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
