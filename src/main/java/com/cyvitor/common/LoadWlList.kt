/*
 * Replaces Common.WLLIST with the list read from the database.
 */
package com.cyvitor.common

import global.Common

suspend fun loadWlList(getDB: DbGetData) {
    Common.WLLIST = getDB.getWLList()
}
