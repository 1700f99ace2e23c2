/*
 * Four-string record; only addval1 can be reassigned after construction.
 */
package com.cyvitor.common

data class sounds(
    var addval1 : String,
    val addval3: String,
    val addval4: String,
    val addval5: String
)
