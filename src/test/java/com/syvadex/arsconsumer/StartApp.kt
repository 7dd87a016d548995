package com.syvadex.arsconsumer

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start, not one of the tests (its name matches none of surefire's patterns): starts
 * the manifest's launcher activity as a device does, follows each activity that is started, and
 * answers each location-permission dialog as a user who allows it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Starts from the manifest's launcher intent, as a device would.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // Stops once a screen starts no activity of the app.
        while (intent != null) {
            val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            println("Screen: ${screen.simpleName}")
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            shadowOf(activity).lastRequestedPermission?.let { request ->
                println("Permission request ${request.requestCode}: ${request.requestedPermissions.joinToString()} (allowed)")
                // Granted before the result is delivered, so checks made while handling it see the
                // permission held.
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
                // Lets work posted by the permission result, such as starting the next screen,
                // run.
                shadowOf(Looper.getMainLooper()).idle()
            }
            activity.findViewById<WebView>(R.id.webView)?.let { println("Web view loads: ${shadowOf(it).lastLoadedUrl}") }
            // The permission dialog's own intent has no component of the app's.
            intent = generateSequence { shadowOf(app).nextStartedActivity }.toList().firstOrNull { it.component != null }
        }
    }
}
