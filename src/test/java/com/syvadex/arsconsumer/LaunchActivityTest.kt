/*
 * Robolectric tests of LaunchActivity's route to the web screen, which waits on the location
 * permission request (request code 101) and on the in-app update check. A denied permission still
 * continues, an immediate update holds the launch until its flow's result (request code 124)
 * arrives, and a flexible update does not hold it. The test and the activity share one fake update
 * manager per run through ShadowAppUpdateManagerFactory, so setting an update before launch()
 * reaches the activity.
 */
package com.syvadex.arsconsumer

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.syvadex.arsconsumer.stubs.ShadowAppUpdateManagerFactory
import com.syvadex.arsconsumer.util.Constants.EXTRA_CONSUMER_WEB_URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()

    /**
     * The exact flags mean the web screen starts in a cleared task, and the launch screen finishes
     * after starting it.
     */
    private fun assertOpensWebScreen(activity: LaunchActivity) {
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ARSWebViewActivity::class.java.name, next.component?.className)
        assertEquals("https://member-portal.example/member/PARTNER/memberlookup", next.getStringExtra(EXTRA_CONSUMER_WEB_URL))
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withLocationGrantedLaunchOpensTheWebScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION)
        assertOpensWebScreen(launch())
    }

    @Test
    fun withoutLocationLaunchAsksForItAndOpensTheWebScreenEvenWhenDenied() {
        val activity = launch()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(101, request.requestCode)
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), request.requestedPermissions)
        assertFalse(activity.isFinishing)

        activity.onRequestPermissionsResult(101, request.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        assertOpensWebScreen(activity)
    }

    @Test
    fun anImmediateUpdateStartsTheUpdateFlowWhoseResultDecidesTheLaunch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION)
        // No update type is given here, and the launch takes the immediate flow, as the next
        // assertion shows.
        ShadowAppUpdateManagerFactory.fakeAppUpdateManager().setUpdateAvailable(2)

        val accepted = launch()
        assertTrue(ShadowAppUpdateManagerFactory.fakeAppUpdateManager().isImmediateFlowVisible)
        assertFalse(accepted.isFinishing)
        // RESULT_OK on 124 continues to the web screen; RESULT_CANCELED finishes without starting
        // anything.
        shadowOf(accepted).callOnActivityResult(124, Activity.RESULT_OK, null)
        assertOpensWebScreen(accepted)

        val cancelled = launch()
        shadowOf(cancelled).callOnActivityResult(124, Activity.RESULT_CANCELED, null)
        assertTrue(cancelled.isFinishing)
        assertNull(shadowOf(cancelled).nextStartedActivity)

        // Any other result fails the launch with a toast quoting the result code: request code 7
        // with RESULT_OK (-1) shows "Update Failed! Result Code: -1", and 124 with the library's
        // update-failed code does the same.
        for ((requestCode, resultCode) in listOf(7 to Activity.RESULT_OK, 124 to ActivityResult.RESULT_IN_APP_UPDATE_FAILED)) {
            val failed = launch()
            shadowOf(failed).callOnActivityResult(requestCode, resultCode, null)
            assertEquals("Update Failed! Result Code: $resultCode", ShadowToast.getTextOfLatestToast())
            assertTrue(failed.isFinishing)
        }
    }

    @Test
    fun aFlexibleUpdateStillOpensTheWebScreenAndOffersItsInstallOnResumeOnceDownloaded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION)
        val fake = ShadowAppUpdateManagerFactory.fakeAppUpdateManager()
        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        // Kept as a controller so the test can pause and resume the activity afterwards.
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val activity = controller.get()
        assertOpensWebScreen(activity)
        // Steps the fake through accepting, starting and completing a flexible download; the
        // activity notices it on resume, and idling the looper lets the snackbar appear.
        fake.appUpdateInfo.result.let { fake.startUpdateFlowForResult(it, AppUpdateType.FLEXIBLE, activity, 0) }
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        fake.downloadCompletes()
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.app_update_is_ready),
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        val install = activity.findViewById<Button>(com.google.android.material.R.id.snackbar_action)
        assertEquals("Install", install.text.toString())
        // The Install action takes the app's accent color, and clicking it asks the manager to
        // complete the update, which the fake shows as its install splash.
        assertEquals(activity.getColor(R.color.accent), install.currentTextColor)
        install.performClick()
        assertTrue(fake.isInstallSplashScreenVisible)
    }
}
