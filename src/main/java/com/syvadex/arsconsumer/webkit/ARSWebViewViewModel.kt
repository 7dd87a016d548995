package com.syvadex.arsconsumer.webkit

import android.util.Log
import androidx.lifecycle.ViewModel

/**
 * The [ViewModel] providing the web view configuration and reporting web view errors.
 */
internal class ARSWebViewViewModel: ViewModel() {
    private val TAG = "ARSWebViewViewModel"

    /**
     * Create and return the [WebViewConfig] to use to configure the [SecureWebView].
     */
    internal val webViewConfig: WebViewConfig
        get() {
            // A new instance is built on every read, so changes made to one returned config never
            // affect later reads.
            val config = WebViewConfig()
            config.isJavaScriptEnabled = true
            config.isAppCacheEnabled = true
            config.isDomStorageEnabled = true
            config.loadWithOverviewMode = true
            return config
        }

    /**
     * Any errors that occur during the configuration process (configuring a [WebViewConfig])
     * are reported here.
     */
    internal fun onConfigError(result: WebViewConfigResult) {
        // Only the ERROR case is logged; any other result is ignored here.
        if (result is WebViewConfigResult.ERROR) {
            // Null code or message prints as "N/A", e.g. "Web View Error: N/A - timeout".
            val errorMessage = "Web View Error: ${result.errorCode ?: "N/A"} - ${result.errorMessage ?: "N/A"}"
            Log.e(TAG, errorMessage)
        }
    }

    /**
     * Any errors that occur during the [WebView] process (loading web pages)
     * are reported here.
     */
    internal fun onWebViewError(type: String, url: String, errorCode: String, description: String) {
        val errorMessage = "$type: $url - $errorCode; $description"
        Log.e(TAG, errorMessage)
    }

}
