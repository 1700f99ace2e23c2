/*
 * Plain holder of three strings, not annotated as a Room entity.
 */
package com.cyvitor.common

data class cty (
    val cty: String,
    val name: String,
    val stat: String
)
