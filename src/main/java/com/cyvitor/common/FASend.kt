/*
 * Sends analytics events to Firebase: each sendFA call puts the name and type into a single-entry
 * bundle under "action" and logs that bundle as an event named by category.
 */
package com.cyvitor.common

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import global.Global

object FASend {
    private const val TAG: String = "FASend"
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    @JvmStatic
    fun sendFA(category: String, name: String, type: String?) {
            val bundle = Bundle()
            // A null type is rendered as "null", giving for example "open | null".
            var nameAndType = "$name | $type"
            // Keeps only the first 100 characters of the combined text.
            if (nameAndType.length > 100) {
                nameAndType = nameAndType.substring(0, 100)
            }
            bundle.putString("action", nameAndType)
            // Gets the Firebase instance again from the app context on every call.
            mFirebaseAnalytics = LocalApp.getContext()?.let { FirebaseAnalytics.getInstance(it) }
            mFirebaseAnalytics!!.logEvent(category, bundle)
            if (Global.pDEBUG) Log.i(TAG, "FA : Sending FA message : " + category + " : " + nameAndType)
    }
}
