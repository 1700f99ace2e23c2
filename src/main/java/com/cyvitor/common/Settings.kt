/*
 * Settings screen for two preferences: GA_OK, the analytics opt-in shown as a checkbox, and CM,
 * metric units, shown as radio buttons. Both default to true and are read from sPREFS_NAME. A
 * change writes the preference with apply, updates Firebase Analytics collection or Common.PCM,
 * logs an event through FASend, and calls BackupManager.dataChanged so a backup is scheduled. When
 * Global.PAD_NETWORK is "A" and Global.PADS is on, a button re-requests UMP consent and opens the
 * privacy options; otherwise the button is hidden. onPause and onResume pause and resume WebView
 * timers and the ad view.
 */
package com.cyvitor.common

import android.annotation.SuppressLint
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import global.Common
import global.Global

class Settings : BaseActivity() {
	private var mSCheckBox: CheckBox? = null
	/**
	 * Built the same way as PrefsBackupAgent.PREFS, so GA_OK is written to the file that the
	 * backup agent registers.
	 */
	private val sPREFS_NAME = Global.pAppS5 + "Prefs"



	@SuppressLint("CommitPrefEdits")
	public override fun onCreate(savedInstanceState: Bundle?) {
		val prefs: SharedPreferences = getSharedPreferences(sPREFS_NAME, Context.MODE_PRIVATE)
		super.onCreate(savedInstanceState)
		val consentInformation = UserMessagingPlatform.getConsentInformation(getContext())
		setContentView(Common.RLAYOUT_SETTINGS)
		if (getActionBar() != null) {
			getActionBar()!!.setDisplayShowHomeEnabled(false)
		}
		mSCheckBox = findViewById<CheckBox>(Common.RCBS)
		if (Global.pDEBUG) Log.d(TAG, "GA_OK 1 = " + prefs.getBoolean("GA_OK", true))
		// A missing GA_OK key counts as opted in, so a fresh install shows the box checked.
		if (prefs.getBoolean("GA_OK", true)) {
			mSCheckBox?.isChecked = true
		} else {
			mSCheckBox?.isChecked = false
		}
		if (mSCheckBox != null) {
			// The listener is attached after the box is set from the saved value, so loading the
			// screen neither sends an event nor rewrites the preference.
			mSCheckBox?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
					val prefs = getSharedPreferences(sPREFS_NAME, Context.MODE_PRIVATE)
					if (Global.pDEBUG) Log.d(TAG, "isChecked = $isChecked")
					if (isChecked) {
						prefs.edit().putBoolean("GA_OK", true).apply()
						FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
						FASend.sendFA("ui_action", "ga_changed_to", "true")
					} else {
						// Here the event is sent before collection is switched off; in the on
						// branch it is sent after collection is switched on. Either way the change
						// is sent while collection is still enabled.
						FASend.sendFA("ui_action", "ga_changed_to", "false")
						prefs.edit().putBoolean("GA_OK", false).apply()
						FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false)
						if (Global.pDEBUG) Log.d(TAG, "GA_OK 2 = " + prefs.getBoolean("GA_OK", true))
					}
					// Tells the backup service that data changed, so the new GA_OK value is
					// included in the next backup pass.
					mBackupManager = BackupManager(this@Settings)
					mBackupManager!!.dataChanged()
			}
		}
		val imperial: RadioButton = findViewById(Common.RRB_IMP)
		val metric: RadioButton = findViewById(Common.RRB_METRIC)
		// CM defaults to true, so metric is selected unless imperial was saved earlier.
		if (prefs.getBoolean("CM", true)) {
			metric.setChecked(true);
		}
		else
			{
			imperial.setChecked(true);
		}
		val btnAC: Button = findViewById<Button>(Common.RID_BUTTON_ADC)

		// The consent button is wired only for ad network "A" with ads on; in every other case it
		// is removed from the layout.
		if (Global.PAD_NETWORK.equals("A") && Global.PADS) {
			val params = ConsentRequestParameters.Builder().build()
			consentInformation.privacyOptionsRequirementStatus

			btnAC.setOnClickListener {
				val defaultPrefsName = applicationContext.packageName + "_preferences"
				val prefs: SharedPreferences =
					this.getSharedPreferences(defaultPrefsName, MODE_PRIVATE)
				BaseActivity.fromHtml("")
				// On success the consent form is shown only if UMP requires it. When it is
				// dismissed, an event is logged and the state goes to UMPLog with the default
				// preferences file. A failed request does nothing.
				consentInformation.requestConsentInfoUpdate(
					this,
					params,
					ConsentInformation.OnConsentInfoUpdateSuccessListener {
						UserMessagingPlatform.loadAndShowConsentFormIfRequired(
							this,
							ConsentForm.OnConsentFormDismissedListener { loadAndShowError ->
								FASend.sendFA("admob_consent","asked_for_admob_consent_settings",Global.PADMOB_PS_ADS.toString())
								BaseActivity.UMPLog(prefs, consentInformation, "Settings")
							})
					},
					ConsentInformation.OnConsentInfoUpdateFailureListener { requestConsentError ->
					})

				// Let users change their consent settings.
				UserMessagingPlatform.showPrivacyOptionsForm(
					this
				) { formError ->
				}
			}
		} else {
			btnAC.setVisibility(View.GONE)
		}
		if (Global.PADS) {
			val adLayout: LinearLayout? = findViewById<LinearLayout>(Common.RADMOBLAYOUTS)
			// The ad layout is asserted non-null, so the settings layout must contain it whenever
			// ads are on for network "A".
			if (Global.PAD_NETWORK.equals("A")) loadAd(adLayout!!)
		}
	}

	/**
	 * Click handler for both unit radio buttons. It acts only when the clicked button ends up
	 * checked, updating the in-memory Common.PCM and the saved CM flag. dataChanged is called on
	 * every click, even when nothing was saved.
	 */
	fun onRadioButtonClicked(view: View) {
		val rb : RadioButton = view as RadioButton
		val rbChecked = rb.isChecked;

		val prefs: SharedPreferences = getSharedPreferences(
			PREFS_NAME, Context.MODE_PRIVATE
		)

		// Check which radio button was clicked
		when (view.getId()) {
			Common.RRB_METRIC ->
				if (rbChecked) {
					Common.PCM = true;
					FASend.sendFA("ui_action", "size_changed_to_cm", "true")
					prefs.edit().putBoolean("CM", true).apply();
				}

			Common.RRB_IMP ->
				if (rbChecked) {
					// Common.PCM is read before it is set to false, so the event reports the
					// previous setting: switching from metric sends "true".
					FASend.sendFA("ui_action", "size_changed_to_imp", Common.PCM.toString())
					Common.PCM = false;
					prefs.edit().putBoolean("CM", false).apply();
				}
		}
		BackupManager(this).dataChanged()
	}



	public override fun onPause() {
		if (Global.pDEBUG) Log.d(TAG, "In onPause")
		// pauseTimers affects all WebViews in the process, so this temporary WebView is used only
		// to make that call and is destroyed right after.
		val webView = WebView(this)
		webView.pauseTimers()
		webView.destroy()
		if (Global.pDEBUG) Log.d(TAG, "onPause - Ad - pausing adView")
		// adView is paused unconditionally here, while onResume resumes it only when Global.PADS
		// is on.
		adView.pause()
		super.onPause()
	}


	override fun onResume() {
		super.onResume()
		if (Global.pDEBUG) Log.d(TAG, "In onResume")
		val webView = WebView(this)
		webView.resumeTimers()
		webView.destroy()
		if (Global.PADS) {
			if (Global.pDEBUG) Log.d(TAG, "onResume - Ad - resuming adView")
			adView.resume()
		}
	}

	companion object {
		private const val TAG = "Settings"
	}
}
