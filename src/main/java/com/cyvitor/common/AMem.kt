/*
 * A single Kotlin object, so each field is one value shared across the whole process.
 */
package com.cyvitor.common

/**
 * App-wide memory of the downloaded updates (ParseUpdates) and of the message banner (showToast).
 */
object AMem {
    var puUpd = ""
    var ppUpd = ""
    var pFNew = false
    var pAshowing = false
    val ifCur = ArrayList<Cur>()

    class Cur(var current: Int)
}
