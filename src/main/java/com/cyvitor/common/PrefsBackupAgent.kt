/*
 * Backs up the app's shared-preferences file, named Global.pAppS5 plus "Prefs", through one helper
 * registered under the key "prefs".
 */
package com.cyvitor.common

import android.app.backup.BackupAgentHelper
import android.app.backup.SharedPreferencesBackupHelper
import global.Global

class PrefsBackupAgent : BackupAgentHelper() {

	override fun onCreate() {
		val helper = SharedPreferencesBackupHelper(
			this,
			PREFS
		)
		addHelper(PREFS_BACKUP_KEY, helper)
	}

	companion object {
		const val PREFS_BACKUP_KEY: String = "prefs"
		val PREFS: String = Global.pAppS5 + "Prefs"
	}
}
