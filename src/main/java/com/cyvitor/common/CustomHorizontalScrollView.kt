/*
 * A HorizontalScrollView that passes each scroll offset change to one optional listener. Setting a
 * new listener replaces the old one, and setting null stops the callbacks.
 */
package com.cyvitor.common

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class CustomHorizontalScrollView : HorizontalScrollView {

    /**
     * The default style attribute is looked up by name in the platform resources at run time.
     * getIdentifier returns 0 if no such attribute is found.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(
        context, attrs, Resources.getSystem().getIdentifier("horizontalScrollViewStyle", "attr", "android")
    )

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)


    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // The listener is called after super, so it sees the view already at its new offsets l and
        // t, with oldl and oldt as the previous ones.
        mOnScrollChangedListener?.onScrollChanged(l, t, oldl, oldt)
    }

    // Reports scroll position changes to the registered listener
    interface OnScrollChangedListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    private var mOnScrollChangedListener: OnScrollChangedListener? = null

    fun setOnScrollChangedListener(onScrollChangedListener: OnScrollChangedListener?) {
        mOnScrollChangedListener = onScrollChangedListener
    }
}
