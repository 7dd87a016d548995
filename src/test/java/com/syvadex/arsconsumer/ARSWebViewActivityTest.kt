/*
 * Robolectric tests of how ARSWebViewActivity answers a page's geolocation prompt, loads its URL,
 * shows progress, logs errors and handles back. A prompt is simulated by calling the web view's
 * chrome client with one shared callback, whose answers collect in order in answers, so each test
 * asserts the whole sequence at the end. With location off the activity first shows the settings
 * dialog (request code 1), and without fine location it requests that permission (request code
 * 111); the prompt is answered only once both are settled.
 */
package com.syvadex.arsconsumer

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebResourceError
import android.webkit.WebResourceResponse
import android.webkit.WebViewClient
import androidx.databinding.DataBindingUtil
import com.syvadex.arsconsumer.databinding.ActivityArsWebViewBinding
import com.syvadex.arsconsumer.util.Constants.EXTRA_CONSUMER_WEB_URL
import com.syvadex.arsconsumer.webkit.SecureWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ARSWebViewActivityTest {
    /**
     * A getter, not a stored value, so each use reads the application of the current run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val answers = mutableListOf<Boolean>()
    private val callback = GeolocationPermissions.Callback { _, allow, _ -> answers += allow }

    private fun open(intent: Intent = Intent(app, ARSWebViewActivity::class.java)
        .putExtra(EXTRA_CONSUMER_WEB_URL, "https://portal.example/page")) =
        Robolectric.buildActivity(ARSWebViewActivity::class.java, intent).setup()

    private fun ARSWebViewActivity.webView() = findViewById<SecureWebView>(R.id.webView)

    /**
     * Calls the prompt as the WebView would for a page at that origin, then drains the main looper
     * so whatever the activity posted there has run before the test looks at its requests.
     */
    private fun ARSWebViewActivity.pageAsksForLocation() {
        shadowOf(webView()).webChromeClient.onGeolocationPermissionsShowPrompt("https://portal.example", callback)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sets both providers, but the location settings stub looks only at GPS, so GPS alone decides
     * whether the settings dialog appears.
     */
    private fun setLocationOn(on: Boolean) {
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on)
    }

    @Test
    fun withLocationOffThePromptWaitsOnTheSettingsDialog() {
        setLocationOn(false)
        val activity = open().get()
        activity.pageAsksForLocation()
        val dialog = shadowOf(activity).lastIntentSenderRequest
        assertEquals(1, dialog.requestCode)
        dialog.send()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // OK without fine location asks for it first.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null)
        assertEquals(listOf<Boolean>(), answers)
        assertEquals(111, shadowOf(activity).lastRequestedPermission.requestCode)
        // The empty second entry is denied, yet the answer is true: it follows the fine-location
        // result, as the second test shows by changing only that one.
        activity.onRequestPermissionsResult(111, arrayOf(ACCESS_FINE_LOCATION, ""), intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Location is still off, so the dialog returns; with the permission now held, OK answers
        // true at once and CANCELED answers false.
        activity.pageAsksForLocation()
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null)
        activity.pageAsksForLocation()
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(true, true, false), answers)
    }

    @Test
    fun withLocationOnThePromptIsGrantedAtOnceOrAfterPermission() {
        setLocationOn(true)
        // A new activity for each result, all feeding the same answers list: DENIED gives false,
        // GRANTED gives true.
        for (result in listOf(PERMISSION_DENIED, PERMISSION_GRANTED)) {
            val activity = open().get()
            activity.pageAsksForLocation()
            assertEquals(111, shadowOf(activity).lastRequestedPermission.requestCode)
            activity.onRequestPermissionsResult(111, arrayOf(ACCESS_FINE_LOCATION, ""), intArrayOf(result, PERMISSION_DENIED))
        }
        assertEquals(listOf(false, true), answers)

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val granted = open().get()
        granted.pageAsksForLocation()
        // With the permission already held, no request is made and the prompt is answered true
        // directly.
        assertEquals(null, shadowOf(granted).lastRequestedPermission)
        assertEquals(listOf(false, true, true), answers)
    }

    @Test
    fun theWebScreenLoadsItsUrlShowsProgressAndReportsErrors() {
        val activity = open().get()
        val webView = activity.webView()
        assertEquals("https://portal.example/page", shadowOf(webView).lastLoadedUrl)
        assertEquals(activity.getColor(R.color.primary), activity.window.statusBarColor)
        // The binding is tagged on the layout root, which is the web view's parent, and the
        // activity must have set a view model on it.
        assertNotNull(DataBindingUtil.getBinding<ActivityArsWebViewBinding>(webView.parent as View)?.viewModel)

        val client = shadowOf(webView).webViewClient
        val progress = activity.findViewById<View>(R.id.progressLayout)
        client.onPageStarted(webView, "https://portal.example/next", null)
        assertEquals(View.VISIBLE, progress.visibility)
        client.onPageFinished(webView, "https://portal.example/next")
        assertEquals(View.GONE, progress.visibility)

        val request = WebRequest("https://portal.example/missing")
        client.onReceivedHttpError(webView, request, WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null))
        client.onReceivedError(webView, request, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_TIMEOUT
            override fun getDescription() = "timed out"
        })
        // Both error kinds log under the view model's tag: HTTP errors with status code and
        // reason, others with the WebViewClient error code and description.
        assertEquals(listOf("HTTPError: https://portal.example/missing - 404; Not Found",
            "Error: https://portal.example/missing - ${WebViewClient.ERROR_TIMEOUT}; timed out"),
            ShadowLog.getLogsForTag("ARSWebViewViewModel").map { it.msg })

        // The intent has extras but lacks the URL key, and the activity then loads its built-in
        // member lookup page.
        val withoutUrl = open(Intent(app, ARSWebViewActivity::class.java).putExtra("other", 1)).get()
        assertEquals("https://roadside.example/member/memberlookup", shadowOf(withoutUrl.webView()).lastLoadedUrl)
    }

    @Test
    fun backGoesBackInThePageHistoryAndClosesTheScreenWithoutOne() {
        val activity = open().get()
        // canGoBack decides: with history, back calls goBack once and keeps the screen; without,
        // the activity finishes.
        shadowOf(activity.webView()).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView()).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(activity.webView()).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
