/*
 * A Gallery subclass that adds nothing but the two-argument constructor, which layout inflation
 * uses to build it by class name.
 */
package com.zenmerix.zombiephotoframes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The editor's horizontal strips; their adapters give items Gallery.LayoutParams. */
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
