/*
 * Supplies search suggestions: query filters the in-memory Common.WLIST, and
 * BaseActivity.getCursorFromList turns the matches into a Cursor. getType returns the URI text
 * itself and passes the call to FASend.
 */
package com.cyvitor.common

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.util.Log

import global.Common
import global.Global.pDEBUG

class MOBDbSearchProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {

        // Only selectionArgs[0] affects results; uri, projection, selection and sortOrder do not.
        // The match is a case-insensitive substring test on suggest_text_1, so owl matches Barn
        // Owl, and an empty argument matches every entry. A null or empty selectionArgs throws.
        val list = Common.WLIST.filter { it.suggest_text_1.contains(selectionArgs!![0], ignoreCase = true) }
        if (pDEBUG) Log.d("ContentValues", "Q getSuggestions  : "+ selectionArgs!![0] + " : " + Common.pTypeF + " : " + list.size + " : "+selection)

        return BaseActivity.getCursorFromList(list)

    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        TODO("Not yet implemented")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        TODO("Not yet implemented")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        TODO("Not yet implemented")
    }

    override fun getType(uri: Uri): String? {
        if (pDEBUG) Log.d("BaseActivity", "CP getType : $uri")
        FASend.sendFA("cp_event", "getType", uri.toString())
        return uri.toString()
    }

}
