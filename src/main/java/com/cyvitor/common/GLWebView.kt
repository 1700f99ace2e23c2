/*
 * A WebView that, when inflated from a layout with attributes, sends every touch through a
 * GestureDetector. In debug builds it logs double-tap coordinates. Every gesture callback returns
 * false, so the detector does not consume touches and the WebView's own scrolling and tapping
 * still work.
 */
package com.cyvitor.common

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import global.Global

class GLWebView : WebView, GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener {

    private var mGestureDetector: GestureDetector? = null

    /**
     * This constructor creates no detector and sets no touch listener, so gestures are handled
     * only by the plain WebView.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        if (Global.pDEBUG) Log.d(TAG, "IN MAIN ")
        mGestureDetector = GestureDetector(context, this)
        // This anonymous listener replaces the class as the detector's double-tap listener, so the
        // class's own onDoubleTap, onDoubleTapEvent and onSingleTapConfirmed are not called
        // through it.
        mGestureDetector!!.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                val x = e.x
                val y = e.y
                if (Global.pDEBUG) Log.d(TAG, "Tapped at: ($x,$y)")
                return false
            }

            override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                if (Global.pDEBUG) Log.d(TAG, "oDTE ")
                return false
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                return false
            }
        })

        // The listener returns the detector's result, which stays false because every callback
        // returns false, so each event still reaches the WebView.
        setOnTouchListener(View.OnTouchListener { view: View, event: MotionEvent -> mGestureDetector!!.onTouchEvent(event) })
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return false
    }

    /**
     * Returning false from onDown means the detector does not mark the gesture as handled.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {

    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return false
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }


    companion object {
        private const val TAG = "GLWebView"
    }

}
