/*
 * Immutable five-string record; equality, hashing and copy() use every field.
 */
package com.cyvitor.common

data class morepics(
    val addval1 : String,
  val type: String,
  val addval3: String,
  val addval4: String,
  val addval5: String
)
