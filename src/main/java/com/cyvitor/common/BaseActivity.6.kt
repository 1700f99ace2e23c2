package com.cyvitor.common

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.lifecycle.DefaultLifecycleObserver
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.Priority
import global.Common
import global.Global

/**
 * Base screen that wires the three main buttons and decides whether location-based browsing can go
 * ahead.
 */
open class BaseActivity : AppCompatActivity(), LocationListener, ActivityCompat.OnRequestPermissionsResultCallback, DefaultLifecycleObserver {
    private var county = "N/A"
    private var locationOn: Boolean = true
    var dialog: AlertDialog? = null
    private var locationText = "N/A"
    private var mTextView: TextView? = null
    private var allsh = false
    /**
     * Shared preferences file name, built from Global.pAppS5 with "Prefs" appended.
     */
    private val PREFS_NAME = Global.pAppS5 + "Prefs"
    private var pGPConn = false
    private val FASTEST_INTERVAL: Long = 0
    lateinit var mLocationCallback: LocationCallback

    /**
     * Callback type handed to MyLocation.getLocation to receive a fix.
     */
    abstract inner class LocationResult {
        abstract fun gotLocation(location: Location)
    }


    open fun addListenerOnButton() {
        val button1 = findViewById<View>(Common.RID_BUTTON1) as Button
        // Phones get smaller 10sp button text, and tablets keep the size set in the layout.
        if (!Common.isTablet()) {
            button1.textSize = 10f
        }
        if (Global.pDEBUG) {
            Log.d("BaseActivity", "In addList 1")
        }
        val _activity = this
        button1.setOnClickListener {
            if (Global.pDEBUG) {
                Log.d("BaseActivity", "In addList 2")
            }
            Common.buttC = "B"
            val settings = getSharedPreferences(PREFS_NAME, 0)
            // ACT_ONCE stays "N" until the first of the three buttons is pressed, and only that
            // first action is ever recorded and reported.
            if (settings.getString("ACT_ONCE", "N").equals("N", ignoreCase = true)) {
                val editor = settings.edit()
                editor.putString("ACT_ONCE", "BROWSE").apply()
                FASend.sendFA("ui_action", "first_activity", "DB FA - BROWSE")
            }
            FASend.sendFA("ui_action", "browse_action", "BUTTON_CLICKED")
            _activity.showMain(false)
            Common.pQuery = ""

            _activity.showResults("*", Common.pTypeF, Common.pexcR, _activity.county, false)
            _activity.allsh = true
        }
        val button2 = findViewById<View>(Common.RID_BUTTON2) as Button
        if (!Common.isTablet()) {
            button2.textSize = 10f
        }
        button2.setOnClickListener {
            Common.buttC = "BL"
            val _context = applicationContext
            Common.pQuery = ""
            val settings = getSharedPreferences(PREFS_NAME, 0)
            if (settings.getString("ACT_ONCE", "N").equals("N", ignoreCase = true)) {
                val editor = settings.edit()
                editor.putString("ACT_ONCE", "BROWSE_LOC").apply()
                FASend.sendFA("ui_action", "first_activity", "DB FA - BROWSE_LOC")
            }
            FASend.sendFA("ui_action", "browse_loc_action", "BUTTON_CLICKED")
            if (Global.pDEBUG) {
                Log.d("BaseActivity", "Permissions : " + ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) + " : 0 : " + ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION)+ " : " + PermissionChecker.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION))
            }
            // Location is treated as denied only when both fine and coarse are refused, so a
            // coarse-only grant still goes on to checkLocationPerms. The request itself asks for
            // fine only, and code 200 tags its answer in the permission result callback.
            if (PermissionChecker.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (Global.pDEBUG) {
                    Log.d("BaseActivity", "Requesting Permissions as Location permission turned off : ")
                }
              // locationOn is cleared before the permission prompt, so it reads false until
              // location is confirmed later.
              locationOn = false
                ActivityCompat.requestPermissions(_activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 200)
            } else {
                if (Global.pDEBUG) {
                    Log.d("BaseActivity", "In checklocationPerms " + Common.pGPStatus)
                }
                _activity.checkLocationPerms(_context)
            }
        }

        val searchYourButton = findViewById<View>(Common.RID_BUTTON3) as Button
        if (!Common.isTablet()) {
            searchYourButton.textSize = 10f
        }
        searchYourButton.setOnClickListener {
            Common.buttC = "S"
            val settings = getSharedPreferences(PREFS_NAME, 0)
            if (settings.getString("ACT_ONCE", "N").equals("N", ignoreCase = true)) {
                val editor = settings.edit()
                editor.putString("ACT_ONCE", "SEARCH").apply()
                FASend.sendFA("ui_action", "first_activity", "DB FA - SEARCH")
            }
            FASend.sendFA("ui_action", "search_action", "BUTTON_CLICKED")
            _activity.onSearchRequested()
        }
    }

    private fun checkLocationPerms(pcontext: Context) {
        if (Global.pDEBUG) {
            Log.d("BaseActivity", "In checklocationPerms " + Common.pGPStatus + " : " + pGPConn)
        }

        // The Play services settings check runs only when Common.pGPStatus is 0 and isAmazonEnv is
        // false; in every other case MyLocation is asked for a fix directly.
        if (Common.pGPStatus == 0 && !isAmazonEnv) {
            val activity = this
            // This request is built only to describe the needed accuracy for the settings check;
            // no updates are requested from it here.
            var locationRequest: LocationRequest? = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, FASTEST_INTERVAL).build()
            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!)
            // With always-show set, the settings dialog does not offer the option to stop asking
            // again.
            builder.setAlwaysShow(true)
            val result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
            // The completion listener fires for both success and failure, so both outcomes must be
            // handled inside it.
            result.addOnCompleteListener {
                if (Global.pDEBUG) {
                    Log.d("BaseActivity", "Location Settings - in completion ")
                }
                try {
                    // Granting fine permission alone is enough to show the main view with location
                    // on, whatever the settings result was.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        if (Global.pDEBUG) {
                            Log.d("BaseActivity", "Location Settings OK ")
                        }
                        activity.locationOn = true
                        activity.showMain(true)
                        activity.allsh = true
                        return@addOnCompleteListener
                    }
                } catch (exception: ApiException) {
                    if (Global.pDEBUG) {
                        Log.d("BaseActivity", "Location Settings - in completion 2 : " + exception.statusCode + " : " + exception.message)
                    }
                    when (exception.statusCode) {
                        CommonStatusCodes.RESOLUTION_REQUIRED -> {
                            val locationManager = activity.getSystemService(LOCATION_SERVICE) as LocationManager
                            var gps_enabled = false
                            var network_enabled = false

                            // isProviderEnabled can throw, so each provider is checked on its own;
                            // a failed check leaves its flag false.
                            try {
                                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            } catch (ex: Exception) {
                                if (Global.pDEBUG) {
                                    Log.d("BaseActivity", "Location - catch GPS ")
                                }
                            }
                            try {
                                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                            } catch (ex: Exception) {
                                if (Global.pDEBUG) {
                                    Log.d("BaseActivity", "Location - catch Network ")
                                }
                            }
                            // The system dialog is offered only when both GPS and network
                            // providers are off; if either is on, the main view is shown without
                            // prompting.
                            if (!gps_enabled && !network_enabled) {
                                // Location not turned on so Open dialog to turn on Location Settings

                                // Cast to a resolvable exception.
                                try {
                                    if (Global.pDEBUG) {
                                        Log.d("BaseActivity", "Location Settings OFF - trying to start Dialog")
                                    }
                                    FASend.sendFA("loc_browse", "loc_settings", "Location settings dialog being opened")
                                    // Request code 2001 tags the result of the settings dialog
                                    // when it returns to this activity.
                                    val resolvable = exception as ResolvableApiException
                                    // Show the dialog by calling startResolutionForResult().
                                    resolvable.startResolutionForResult(
                                            activity,
                                            2001
                                    )
                                } catch (ex: IntentSender.SendIntentException) {
                                    FASend.sendFA("loc_browse", "loc_settings", "Location settings resolve dialog error : " + ex.message)
                                    if (Global.pDEBUG) {
                                        Log.d("BaseActivity", "Location Settings OFF, error = " + ex.message)
                                    }
                                }
                            } else {
                                // Location turned on so just continue
                                if (Global.pDEBUG) {
                                    Log.d("BaseActivity", "Location - GPS or network OK - continue " + network_enabled + " : " + gps_enabled)
                                }
                                activity.showMain(true)
                                activity.allsh = true
                            }
                        }

                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            Toast.makeText(applicationContext, "Cannot get location at the moment - is Flight Mode on ?", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
            return
        } else {
            // The callback is left empty; only the boolean result is used here, to choose between
            // the fallback and the normal path.
            val getl = MyLocation().getLocation(pcontext, object : LocationResult() {
                override fun gotLocation(location: Location) {
                }
            }, true)
            if (!getl) {
                // No provider could deliver a location, so fall back to showing everything
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        try {
                            dialog!!.dismiss()
                        } catch (ignored: Exception) {
                        }
                    }
                }

                if (Global.pDEBUG) {
                    Log.d("BaseActivity", "NO LOCATION AS NO PROVIDER")
                }
                // locationOn is cleared so later code treats this browse as having no location.
                locationOn = false
                showMain(true)
                allsh = true
                locationText = "Browse Location - No location found (NO PROVIDER), showing ALL "
                mTextView!!.text = locationText
                val context = applicationContext
                Toast.makeText(context, "Cannot get location - please check Settings->Location is ON", Toast.LENGTH_LONG).show()
            } else {
                showMain(true)
                allsh = true
            }
        }
    }


    open fun isTabletDeviceN(context: Context): Boolean {
        // Uses a 600dp smallest-width cutoff: a 600dp device counts as a tablet, while a 360dp
        // phone does not.
        val xlarge = context.resources.configuration.smallestScreenWidthDp >= 600
        return xlarge
    }

}
