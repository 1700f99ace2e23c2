/*
 * Application that stores itself in a companion field so that code without a Context can fetch
 * one, and that returns BillingClientLifecycle.getInstance(this).
 */
package com.cyvitor.common

import android.app.Application
import android.content.Context

class LocalApp : Application() {

    override fun onCreate() {
        super.onCreate()

        // getContext() returns null until this runs.
        context = this

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    fun getBillingClientLifecycle(): BillingClientLifecycle {
        return BillingClientLifecycle.getInstance(this)
    }

    companion object {
        private var context: Context? = null

        fun updateContext() {
            context = getContext()
        }

        fun getContext(): Context? {
            return context
        }
    }
}
