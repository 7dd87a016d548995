/*
 * Makes sure location is on before it is used: turnGPSOn reports true at once when the GPS
 * provider is already enabled. Otherwise it asks the Play services settings client to check a
 * high-accuracy request built once at construction, and reports true on success. When the user can
 * fix the settings, a system dialog starts with REQUEST_CHECK_SETTINGS, and its answer goes to the
 * hosting Activity's result callback, not the listener. When the settings cannot be changed, an
 * error is logged and toasted. No path here reports false.
 */
package com.syvadex.arsconsumer.webkit

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import android.util.Log
import android.widget.Toast
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.syvadex.arsconsumer.util.Constants.REQUEST_CHECK_SETTINGS

class GpsUtils(private val context: Context) {
    private val mSettingsClient: SettingsClient = LocationServices.getSettingsClient(context)
    private val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Asks for updates every 10 * 1000 = 10000 ms and accepts them as often as every 2 * 1000 =
     * 2000 ms; here the request only feeds the settings check.
     */
    private val locationRequest: LocationRequest = LocationRequest.create()
        .apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = (10 * 1000).toLong()
            fastestInterval = (2 * 1000).toLong()
        }
    private val mLocationSettingsRequest: LocationSettingsRequest

    init {
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        // Built once in init, so each turnGPSOn call reuses the same settings request.
        builder.setAlwaysShow(true)
        mLocationSettingsRequest = builder.build()
    }

    fun turnGPSOn(gpsListener: GpsListener?) {
        locationManager.let {
            if (it.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsListener?.gpsStatus(true)
            } else {
                mSettingsClient
                    .checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(context as Activity) {
                        Log.d(TAG,"turnGPSOn: Success")
                        gpsListener?.gpsStatus(true)
                    }
                    .addOnFailureListener(context) { e ->
                        when ((e as ApiException).statusCode) {
                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                                try {
                                    Log.d(TAG,"turnGPSOn: Failure RESOLUTION_REQUIRED")
                                    (e as ResolvableApiException).startResolutionForResult(
                                        context, REQUEST_CHECK_SETTINGS
                                    )
                                } catch (sendEx: IntentSender.SendIntentException) {
                                    Log.i(TAG, "PendingIntent unable to execute request.")
                                }
                            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                                val errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings."
                                Log.e(TAG, errorMessage)
                                Toast.makeText(context,errorMessage,Toast.LENGTH_LONG).show()
                            }
                        }
                    }
            }
        }

    }

    interface GpsListener {
        fun gpsStatus(isGPSEnable: Boolean)
    }

    companion object {
        const val TAG = "bkisi"
    }
}
