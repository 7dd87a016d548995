/*
 * Top-level helpers that check network connectivity, location provider state and location
 * permission, plus a substring matcher. The permission helpers call PermissionChecker with the two
 * permission constants at the bottom. isLocationPermissionsGranted combines them, and
 * LaunchActivity uses it to decide whether to request permission.
 */
package com.syvadex.arsconsumer.util

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.PermissionChecker

fun isNetworkAvailable(context: Context): Boolean {
  val connectivityManager =
    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  // No active network, or no capabilities for it, means false.
  val network = connectivityManager.activeNetwork ?: return false
  val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
  // Only the transport type is checked, not whether the network actually reaches the internet.
  return when {
    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
    else -> false
  }
}

/**
 * A null context gives a null manager and so returns false. Either the GPS provider or the network
 * provider being enabled counts as on.
 */
fun isGPSProviderEnabled(context: Context?): Boolean {
  val locationManager =
    context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
  return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
          locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
}

fun isLocationPermissionsGranted(context: Context): Boolean =
  (isFineLocationGranted(context) ||
          isCoarseLocationGranted(context))

fun isFineLocationGranted(context: Context): Boolean =
  PermissionChecker.checkSelfPermission(context, permissionFineLocation) ==
          PermissionChecker.PERMISSION_GRANTED

fun isCoarseLocationGranted(context: Context): Boolean =
  PermissionChecker.checkSelfPermission(context, permissionCoarseLocation) ==
          PermissionChecker.PERMISSION_GRANTED




/**
 * Returns true if any entry occurs inside s; for example, "abc" with ["x", "bc"] gives true. An
 * empty list gives false, and an empty entry matches any s.
 */
fun findMatch(s: String, strings: List<String>): Boolean {
  strings.forEach {
    if (s.contains(it)) return true
  }
  return false
}

const val permissionFineLocation = Manifest.permission.ACCESS_FINE_LOCATION
const val permissionCoarseLocation = Manifest.permission. ACCESS_COARSE_LOCATION
