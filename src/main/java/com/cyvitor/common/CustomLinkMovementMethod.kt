/*
 * On a finger lift, finds the URLSpan under the touch point. If its URL contains "http", "market"
 * or "www", it sends an analytics event with Common.pWord and the URL. Every event, lift or not,
 * is then handed to LinkMovementMethod, so normal link handling is unchanged.
 */
package com.cyvitor.common

import android.content.Context
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.style.URLSpan
import android.util.Log
import android.view.MotionEvent
import android.widget.TextView
import global.Common
import global.Global

class CustomLinkMovementMethod : LinkMovementMethod() {
    override fun onTouchEvent(
        widget: TextView,
        buffer: Spannable,
        event: MotionEvent
    ): Boolean
    {
        val action = event.action

        if (Global.pDEBUG) Log.d("Link","In CLMM $action")

        var noLinkSpan = false
        if (action == MotionEvent.ACTION_UP) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            // Turns view coordinates into text layout coordinates: subtract the padding, then add
            // the scroll. For example, x=120 with left padding 20 and scrollX 30 gives 130.
            var tempX = x
            var tempY = y
            tempX -= widget.totalPaddingLeft
            tempY -= widget.totalPaddingTop
            tempX += widget.scrollX
            tempY += widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(tempY)
            val offset = layout.getOffsetForHorizontal(line, tempX.toFloat())
            // Gets the URL spans covering that character offset. Only the first is checked below.
            val link =
                buffer.getSpans(offset, offset, URLSpan::class.java)
            if (link.isEmpty()) noLinkSpan = true
            if(!noLinkSpan){
                var url = link[0].url
                if(url.contains("http") || url.contains("market") || url.contains("www")){
                    if (Global.pDEBUG) Log.d("Link",url)
                    FASend.sendFA("ui_action", "link_clicked", "${Common.pWord} : $url")
                }
            }
        }

        // The return value comes from super in every case, so the logging never consumes the
        // touch.
        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {
        /**
         * Each call returns a new instance; no instance is shared.
         */
        @JvmStatic
        fun getInstance(c: Context): MovementMethod = CustomLinkMovementMethod()
    }
}
