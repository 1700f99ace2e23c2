/*
 * Handles a network fix for BaseActivity.MyLocation the same way as the GPS listener: it shows the
 * coordinates while the dialog is open, cancels timer1, passes the fix on and unregisters both
 * listeners.
 */
package com.cyvitor.common

import android.location.Location
import android.location.LocationListener
import android.util.Log
import global.Global

internal class LocationListenerNetwork(
    private val activity: BaseActivity,
    private val myLocation: BaseActivity.MyLocation
) : LocationListener {

    override fun onLocationChanged(location: Location) {

        if (Global.pDEBUG) Log.d(
            "BaseActivity",
            "In getLocation listenerNetwork : Location Changed"
        )

        if (activity.dialog!!.isShowing) activity.getLocText(location.latitude, location.longitude)


        myLocation.timer1!!.cancel()
        myLocation.locationResult!!.gotLocation(location)

        myLocation.lm!!.removeUpdates(this)
        // Removing the GPS listener too stops that provider from delivering a second result.
        myLocation.lm!!.removeUpdates(myLocation.locationListenerGps)
    }

    override fun onProviderDisabled(provider: String) {}

    override fun onProviderEnabled(provider: String) {}
}
