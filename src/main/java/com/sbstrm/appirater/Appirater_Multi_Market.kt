/*
 * Decides on each launch whether to show a rate-this-app dialog, using counters and timestamps
 * kept in a private SharedPreferences file named after the package. appLaunched reads those
 * values, resets the counts when the installed version code changes, bumps the launch count and
 * records the first-launch time. It shows the dialog once the launch and day thresholds from
 * Common are met, or at once when Global.pAR_TM is set. The dialog's buttons write back through
 * the same editor, and RatingButtonListener is told which one was chosen.
 */
package com.sbstrm.appirater

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.cyvitor.common.BaseActivity
import com.cyvitor.common.FASend

import global.Common
import global.Global

object Appirater_Multi_Market {

    private const val PREF_APP_VERSION_CODE = "versioncode"
    private const val PREF_EVENT_COUNT = "event_count"
    private const val PREF_LAUNCH_COUNT = "launch_count"
    private const val PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch"
    private const val PREF_DATE_REMINDER_PRESSED = "date_reminder_pressed"
    private const val PREF_DONT_SHOW = "dontshow"
    private const val PREF_RATE_CLICKED = "rateclicked"

    /**
     * Call once per launch: it both updates the stored counters and may show the dialog, so extra
     * calls count as extra launches.
     */
    fun appLaunched(mContext: Context, ratingButtonListener: RatingButtonListener?) {
        val prefs = mContext.getSharedPreferences(mContext.packageName + ".appirater", Context.MODE_PRIVATE)
        // A saved decline or rate choice ends the check, unless pAR_TM is set, which ignores both
        // flags.
        if (!Global.pAR_TM && (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false))) return
        val editor = prefs.edit()
        // Forced display skips all counting; nothing is applied here, only what the buttons
        // commit.
        if (Global.pAR_TM) {
            showRateDialog(mContext, editor, ratingButtonListener)
            return
        }
        var launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0)
        var eventCount = prefs.getLong(PREF_EVENT_COUNT, 0)

        var dateFirstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0)
        val dateReminderPressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0)
        try {
            val packageInfo: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.packageManager.getPackageInfo(mContext.packageName,
                    PackageManager.PackageInfoFlags.of(0))
            }else {
                mContext.packageManager.getPackageInfo(mContext.packageName ,0)
            }
            var versionCode:Int = 0
            // longVersionCode packs versionCodeMajor into its upper 32 bits, so toInt keeps only
            // the plain versionCode part.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.longVersionCode.toInt()
            }else {
                versionCode = packageInfo.versionCode
            }
            // A new version code restarts the launch count: a stored 7 from an old version becomes
            // 0, then 1 after the increment below, while the first-launch date is kept.
            if (prefs.getInt(PREF_APP_VERSION_CODE, 0) != versionCode) {
                launchCount = 0
                eventCount = 0
                editor.putLong(PREF_EVENT_COUNT, eventCount)
            }
            editor.putInt(PREF_APP_VERSION_CODE, versionCode)
        } catch (_: Exception) {}
        launchCount++
        editor.putLong(PREF_LAUNCH_COUNT, launchCount)
        if (dateFirstLaunch == 0L) {
            dateFirstLaunch = System.currentTimeMillis()
            editor.putLong(PREF_DATE_FIRST_LAUNCHED, dateFirstLaunch)
        }
        if (Global.pDEBUG) Log.i("Appirater", "App Launch Count now = $launchCount")
        // Example: with pAR_DUP of 3 the wait is 3 × 86400 × 1000 = 259,200,000 ms after first
        // launch, checked only once launches reach pAR_LUP.
        if (launchCount >= Common.pAR_LUP) {
            val date_days_intval:Long = Common.pAR_DUP * 86400 * 1000L
            if (Global.pDEBUG) Log.i("Appirater", "App Launch Count 2 now = $launchCount : $date_days_intval : $dateFirstLaunch : ${System.currentTimeMillis()}")
            if (System.currentTimeMillis() >= dateFirstLaunch + (date_days_intval)) {
                // A zero reminder time means Later was never pressed; otherwise a further pAR_DBR
                // days must pass after that press.
                if (dateReminderPressed == 0L) {
                    showRateDialog(mContext, editor, ratingButtonListener)
                } else {
                    val date_days_remind:Long = Common.pAR_DBR * 86400 * 1000L
                    if (System.currentTimeMillis() >= dateReminderPressed + (date_days_remind)) {
                        showRateDialog(mContext, editor, ratingButtonListener)
                    }
                }
            }
        }
        // Persists the counters in the background; the dialog shown above does not block, so this
        // runs before any button is pressed.
        editor.apply()
    }

    /**
     * Formats the Play or Amazon store URL template with the package name and opens it, then marks
     * rating as done so non-forced checks stop.
     */
    private fun rateApp(mContext: Context, editor: SharedPreferences.Editor?) {
        FASend.sendFA("ui_action", "user_rating_app", Common.pINSTALLER)
        var uri: Uri? = null
        var link: String
        if (!BaseActivity.isAmazonEnv()) {
            link = Common.pAR_GMU
            link = String.format(link, mContext.packageName)
            uri = Uri.parse(link)
            val googlePlay = Intent(Intent.ACTION_VIEW, uri)
            mContext.startActivity(googlePlay)
            } else {
            link = Common.pAR_AMU
            link = String.format(link, mContext.packageName)
            uri = Uri.parse(link)
            val amazon = Intent(Intent.ACTION_VIEW, uri)
            mContext.startActivity(amazon)
            }
        if (editor != null) {
            editor.putBoolean(PREF_RATE_CLICKED, true)
            editor.commit()
        }
    }

    /**
     * With a null editor the buttons still work but no choice is saved, so the dialog can return
     * on the next qualifying launch.
     */
    private fun showRateDialog(mContext: Context,editor: SharedPreferences.Editor?, ratingButtonListener: RatingButtonListener?) {

        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(mContext)
        val layout = inflater.inflate(Common.RLAYOUT_AR, null)
        val t_title = layout.findViewById<TextView>(Common.RAR_TITLE)
        t_title.text = String.format(Common.pAR_RT,Global.pAppS1)
        val t_message = layout.findViewById<TextView>(Common.RAR_MESSAGE)
        if (!BaseActivity.isAmazonEnv()) {
             t_message.text = String.format(Common.pAR_GMM,Global.pAppS1)
             } else {
             t_message.text = String.format(Common.pAR_AMM,Global.pAppS1)
             }
        val rateButton = layout.findViewById<Button>(Common.RAR_RATE)
        rateButton.text = String.format(Common.pAR_BR,Global.pAppS1)
        rateButton.setOnClickListener {
            rateApp(mContext, editor)
            dialog.dismiss()
            ratingButtonListener?.onRate()
        }
        val rateLaterButton = layout.findViewById<Button>(Common.RAR_RATE_LATER)
        rateLaterButton.text = Common.pAR_BRL
        rateLaterButton.setOnClickListener {
            // The stored time restarts the reminder wait in appLaunched.
            editor?.putLong(PREF_DATE_REMINDER_PRESSED, System.currentTimeMillis())
            editor?.commit()
            dialog.dismiss()
            ratingButtonListener?.onLater()
        }
        val cancelButton = layout.findViewById<Button>(Common.RAR_CANCEL)
        cancelButton.text = Common.pAR_BRC
        cancelButton.setOnClickListener {
            // Sets the flag that makes appLaunched return early from now on, unless forced.
            editor?.putBoolean(PREF_DONT_SHOW, true)
            editor?.commit()
            dialog.dismiss()
            ratingButtonListener?.onDeclined()
        }
        dialog.setContentView(layout)
        dialog.show()
    }

    /**
     * Each callback only sends an analytics event; Kotlin members are final by default, so a
     * subclass cannot override them.
     */
    abstract class RatingButtonListener {
        fun onRate() {
            FASend.sendFA("ui_action", "rating_rate_button_clicked",Common.pINSTALLER)
        }

        fun onLater() {
            FASend.sendFA("ui_action", "rating_remind_button_clicked",Common.pINSTALLER)
        }

        fun onDeclined() {
            FASend.sendFA("ui_action", "rating_no_button_clicked",Common.pINSTALLER)
        }
    }


}
