package com.cyvitor.common

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.lifecycle.DefaultLifecycleObserver
import com.google.android.gms.location.LocationListener
import global.Global
import java.util.Timer
import java.util.TimerTask

open class BaseActivity : AppCompatActivity(), LocationListener,
    ActivityCompat.OnRequestPermissionsResultCallback, DefaultLifecycleObserver {
    enum class REGS {
        EE, EM, NE, NS, NW, SE, LO, SW, WM, YH, CS, IS, SS, W, EW, WW, WA, IM, NA, IR
    }

    private var timer1: Timer? = null
    inner class MyLocation {
        /**
         * This shadows the activity's timer1; the listeners cancel this one.
         */
        var timer1: Timer? = null
        var lm: LocationManager? = null
        var locationResult: LocationResult? = null
        var gps_enabled: Boolean = false
        var network_enabled: Boolean = false

        // The first fix from either provider wins: stop the fallback timer and both listeners.
        var locationListenerGps: android.location.LocationListener =
            object : android.location.LocationListener {
                override fun onLocationChanged(location: Location) {
                    timer1?.cancel()
                    ploc = location
                    lm?.removeUpdates(this)
                    lm?.removeUpdates(locationListenerNetwork)
                    locationResult?.gotLocation(location)
                }
            }
        var locationListenerNetwork: android.location.LocationListener =
            object : android.location.LocationListener {
                override fun onLocationChanged(location: Location) {
                    timer1?.cancel()
                    ploc = location
                    lm?.removeUpdates(this)
                    lm?.removeUpdates(locationListenerGps)
                    locationResult?.gotLocation(location)
                }
            }

        fun getLocation(context: Context, result: LocationResult?, test: Boolean): Boolean {
            if (Global.pDEBUG)
                Log.d("BaseActivity", "In getLocation 0 : Start ")
            locationResult = result
            // The manager is fetched once and reused on later calls.
            if (lm == null) lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (Global.pDEBUG) Log.d("BaseActivity", "In getLocation 0.1 : After lm ")

            try {
                // If the lookup throws, the flag keeps its previous value, which is false on a new
                // MyLocation.
                gps_enabled = lm?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false

            } catch (ex: java.lang.Exception) {
                if (Global.pDEBUG)
                    Log.d("BaseActivity", "In getLocation 0.2 : catch GPS ")
            }

            try {
                network_enabled = lm?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?: false
            } catch (ex: java.lang.Exception) {
                if (Global.pDEBUG)
                    Log.d("BaseActivity", "In getLocation 0.2 : catch Network ")
            }


            // False here means no provider is on, and nothing is registered.
            if (!(gps_enabled) && !(network_enabled)) {
                if (Global.pDEBUG) Log.d("BaseActivity", "In getLocation 1 : No provider ")
                return false
            }

            // With test set, this only reports whether a provider is enabled; no listener or timer
            // is started.
            if (test) return true

            if (gps_enabled) {
                if (PermissionChecker.checkSelfPermission(
                        applicationContext,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkSelfPermission(
                        applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Zero interval and zero distance take the first fix as soon as possible;
                    // whichever listener fires first removes both.
                    lm!!.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        0,
                        0f,
                        locationListenerGps
                    )
                } else return false

                if (Global.pDEBUG) Log.d("BaseActivity", "In getLocation 2 : GPS enabled ")
            }
            if (network_enabled) {
                lm?.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0,
                    0f,
                    locationListenerNetwork
                )
                if (Global.pDEBUG) Log.d("BaseActivity", "In getLocation 3 : network enabled")
            }

            // The 20000 ms delay is the fallback window before last known locations are used
            // instead.
            timer1 = Timer()
            timer1!!.schedule(GetLastLocation(), 20000)
            return true
        }

        /**
         * Runs on the Timer's background thread 20 s after getLocation when no listener has
         * delivered a fix, so the dialog work is posted with runOnUiThread while gotLocation is
         * called directly on this thread.
         */
        inner class GetLastLocation : TimerTask() {
            override fun run() {

                // Listeners are removed first so a fix arriving now cannot also call gotLocation.
                lm!!.removeUpdates(locationListenerGps)
                lm!!.removeUpdates(locationListenerNetwork)
                if (Global.pDEBUG) Log.d("BaseActivity", "In getLocation 4 : "+gps_enabled+" : "+network_enabled)

                var net_loc: Location? = null
                var gps_loc: Location? = null



                if (gps_enabled) {
                    if (ActivityCompat.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                    gps_loc = lm!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    ploc = gps_loc
                }
                if (network_enabled) {
                    if (PermissionChecker.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                        || PermissionChecker.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        net_loc = lm!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        // This overwrites the GPS value in ploc even when net_loc is null, so the
                        // analytics check below sees the network result whenever network is
                        // enabled.
                        ploc = net_loc
                    } else return
                }
                if (ploc != null) {
                    FASend.sendFA("loc_browse","using_latest_loc","Using Latest loc")
                }
                else {
                    FASend.sendFA("loc_browse","using_latest_loc","No previous loc either")
                }

                //if there are both values use the latest one
                if (gps_loc != null && net_loc != null) {
                    if (gps_loc!!.time > net_loc!!.time) {
                        ploc = gps_loc
                        if (Global.pDEBUG)Log.d("BaseActivity", "In getLocation 4.1a")
                        runOnUiThread {
                            if (dialog!!.isShowing) {
                                getLocText(ploc!!.latitude, ploc!!.longitude)
                            }
                        }
                        locationResult!!.gotLocation(gps_loc)
                        return
                    }
                    else
                    {
                        ploc = net_loc
                        if (Global.pDEBUG)Log.d("BaseActivity", "In getLocation 4.1b")
                        runOnUiThread {
                            if (dialog!!.isShowing) {
                                getLocText(ploc!!.latitude, ploc!!.longitude)
                            }
                        }
                        locationResult!!.gotLocation(net_loc)
                        return
                    }

                }
                if (gps_loc != null) {
                    ploc = gps_loc
                    if (Global.pDEBUG)Log.d("BaseActivity", "In getLocation 4.1c")
                    runOnUiThread {
                        if (dialog!!.isShowing) {
                            getLocText(ploc!!.latitude, ploc!!.longitude)
                        }
                    }
                    locationResult!!.gotLocation(gps_loc)
                    return
                }
                if (net_loc != null) {
                    ploc = net_loc
                    if (Global.pDEBUG)Log.d("BaseActivity", "In getLocation 4.1d")
                    runOnUiThread {
                        if (dialog!!.isShowing) {
                            getLocText(ploc!!.latitude, ploc!!.longitude)
                        }
                    }
                    locationResult!!.gotLocation(net_loc)
                    return
                }
                // Reached only when neither provider had a last known fix, so callers must accept
                // a null location.
                locationResult!!.gotLocation(null)
            }
        }
    }

    @JvmField
    var dialog: AlertDialog? = null
    var ploc: Location? = null

    /**
     * gotLocation may be called from a listener or from the timer thread, and with null when no
     * fix is available.
     */
    inner abstract class LocationResult {
        abstract fun gotLocation(location: Location?)
    }
}
