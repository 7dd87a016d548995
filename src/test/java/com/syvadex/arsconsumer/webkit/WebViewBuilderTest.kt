/*
 * Robolectric tests of the web views that WebViewBuilder sets up: how their client routes URLs,
 * what SecureWebView refuses, and how getWebView applies a WebViewConfig and reports start and end
 * pages to a WebViewListener. Most checks use the web view of a fresh ARSWebViewActivity per test.
 */
package com.syvadex.arsconsumer.webkit

import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import com.syvadex.arsconsumer.ARSWebViewActivity
import com.syvadex.arsconsumer.R
import com.syvadex.arsconsumer.WebRequest
import com.syvadex.arsconsumer.util.Constants.EXTRA_CONSUMER_WEB_URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewBuilderTest {
    private val activity = Robolectric.buildActivity(ARSWebViewActivity::class.java,
        Intent().putExtra(EXTRA_CONSUMER_WEB_URL, "https://portal.example/")).setup().get()
    private val webView = activity.findViewById<SecureWebView>(R.id.webView)

    @Test
    fun linksStartTheirAppOrATermsScreenAndOtherUrlsLoadInPlace() {
        val client = shadowOf(webView).webViewClient
        // Scheme links go to other apps and return true, so the WebView never loads them; only the
        // whatsapp scheme gets a fixed package, the rest leave the handler to the system.
        for ((url, action) in listOf("tel:5550100" to Intent.ACTION_DIAL, "mailto:help@portal.example" to Intent.ACTION_SENDTO,
            "sms:5550100" to Intent.ACTION_SENDTO, "whatsapp:send?phone=5550100" to Intent.ACTION_SENDTO)) {
            assertTrue(client.shouldOverrideUrlLoading(webView, WebRequest(url)))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(action, started.action)
            assertEquals(Uri.parse(url), started.data)
            // Masked, so other flags may be set too; NEW_TASK lets the start work from a context
            // that is not an activity.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
            assertEquals(if (url.startsWith("whatsapp")) "com.whatsapp" else null, started.`package`)
        }
        // Terms pages on service.example, with or without www or a fragment, open a new
        // ARSWebViewActivity that gets the full URL as its extra.
        for (url in listOf("https://service.example/tac/rtcali#info-we-collect", "https://service.example/tac/sms",
            "https://www.service.example/tac/privacy", "https://service.example/tac/accessibility")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, WebRequest(url)))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(ARSWebViewActivity::class.java.name, started.component?.className)
            assertEquals(url, started.getStringExtra(EXTRA_CONSUMER_WEB_URL))
        }
        // Built from the Application rather than an activity, the client still opens the terms
        // screen, and the start is recorded on the application.
        val appView = WebViewBuilder().getWebView(activity.application, "https://portal.example/", WebViewListener())
        assertTrue(shadowOf(appView).webViewClient.shouldOverrideUrlLoading(appView, WebRequest("https://service.example/tac/sms")))
        assertEquals(ARSWebViewActivity::class.java.name, shadowOf(activity.application).nextStartedActivity.component?.className)
        // Other URLs also return true, but the client loads them into the same view and starts
        // nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, WebRequest("https://portal.example/claims")))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("https://portal.example/claims", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun theSecureWebViewTakesItsChromeClientAndDataOnlyFromTheBuilder() {
        assertNotNull(shadowOf(webView).webChromeClient)
        // Not handled by the app, so the WebView's own handling answers the file input.
        assertFalse(shadowOf(webView).webChromeClient.onShowFileChooser(webView, { }, null))
        // IllegalAccessError is an Error, not an exception; SecureWebView throws it for a
        // replacement chrome client and for HTML passed as a string.
        assertThrows(IllegalAccessError::class.java) { webView.webChromeClient = WebChromeClient() }
        assertThrows(IllegalAccessError::class.java) {
            webView.loadDataWithBaseURL(null, "<p>page</p>", "text/html", "utf-8", null)
        }
    }

    @Test
    fun getWebViewAppliesTheConfigWithoutLoadingAndTellsOfStartAndEndPages() {
        val events = mutableListOf<String>()
        val listener = object : WebViewListener() {
            override fun onStartPageFinished(url: String) { events += "start $url" }
            override fun onPageFinished(url: String?) { events += "page $url" }
            override fun onEndPageFinished(url: String) { events += "end $url" }
        }
        // Only JavaScript and DOM storage are set here; file access, not set, ends up off.
        val config = WebViewConfig().apply { isJavaScriptEnabled = true; isDomStorageEnabled = true }
        val view = WebViewBuilder().getWebView(activity, "https://portal.example/start", listener, config, endUrl = "https://portal.example/end")

        assertTrue(view.settings.javaScriptEnabled)
        assertTrue(view.settings.domStorageEnabled)
        assertFalse(view.settings.allowFileAccess)
        assertNull(shadowOf(view).lastLoadedUrl)
        assertNotNull(shadowOf(view).webChromeClient)
        val client = shadowOf(view).webViewClient
        // Three finished pages give five events: the start URL adds a start event before its page
        // event, the end URL adds an end event after it, and the middle page gives only a page
        // event.
        for (page in listOf("start", "middle", "end")) client.onPageFinished(view, "https://portal.example/$page")
        assertEquals(listOf("start https://portal.example/start", "page https://portal.example/start",
            "page https://portal.example/middle", "page https://portal.example/end", "end https://portal.example/end"), events)
    }
}
