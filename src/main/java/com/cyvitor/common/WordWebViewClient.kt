/*
 * A WebView client that reports page load failures through FASend and writes debug logs when
 * Global.pDEBUG is set. The newer error callback unpacks its request and error objects and passes
 * them to the deprecated callback, so both callback paths share one reporting rule.
 */
package com.cyvitor.common

import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import global.Global

class WordWebViewClient internal constructor() : WebViewClient() {
    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        // ERROR_CONNECT and ERROR_TIMEOUT are only logged, every other error is reported as
        // "url : description : code".
        if ((errorCode != ERROR_CONNECT) && (errorCode != ERROR_TIMEOUT)) {
            if (Global.pDEBUG) {
                Log.d("WordActivity", "Sending wv_url_failed")}
            val errstr = "$failingUrl : $description : $errorCode"
            FASend.sendFA("ui_action", "wv_url_failed", errstr)
        }
        if (Global.pDEBUG) {Log.d("WordActivity", "Error in WebView = $description : $errorCode")}
    }
    override fun onReceivedError(view: WebView, req: WebResourceRequest, rerr: WebResourceError) {
        // WebResourceError codes use the same ERROR_ constants, so the connect and timeout filter
        // applies here too.
        onReceivedError(view, rerr.errorCode, rerr.description.toString(), req.url.toString())
    }
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        if (Global.pDEBUG) {Log.d("WordActivity", "onPageFinished")}
    }
}
