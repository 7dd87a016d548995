package com.syvadex.arsconsumer

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import com.syvadex.arsconsumer.util.Constants.EXTRA_CONSUMER_WEB_URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()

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
}
