package com.syvadex.arsconsumer.webkit

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Message
import android.util.Log
import android.webkit.GeolocationPermissions
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.syvadex.arsconsumer.ARSWebViewActivity
import com.syvadex.arsconsumer.util.Constants.EXTRA_CONSUMER_WEB_URL

class WebViewBuilder {

    /**
     * Configure a [SecureWebView] by hard-coding many settings that are not driven by
     * a [WebViewListener].
     *
     * This performs basic tasks when loading pages, but it defers uri-resolution and error
     * (web resource) handling to its clients/implementations of a [WebViewListener].
     *
     * @param context
     * A required [Context].
     *
     * @param startUrl
     * The full-formed url of the starting page.
     *
     * @param listener
     * Required [WebViewListener] of a [SecureWebView].
     *
     * @param config
     * The [WebViewConfig] used to configure the settings of this [WebView] properly.
     *
     * @param endUrl
     * Optional url of the ending page. Some WebViews do not offer an end url.
     *
     * @param endEventKey
     * Optional key of the end event. If this is set, reaching the end url logs the end event.
     *
     * @param webViewTitle Optional title used in the log output.
     *
     * @param configureWithToken A [Boolean] that indicates whether this webview flow can be configured with a token.
     */
    fun getWebView(
        context: Context,
        startUrl: String,
        listener: WebViewListener,
        config: WebViewConfig = WebViewConfig(),
        endUrl: String = "",
        endEventKey: String = "",
        webViewTitle: String = "WebViewBuilder",
        configureWithToken: Boolean = true,
    ): SecureWebView {
        // The new view is configured and returned, but not loaded; loading is left to the caller.
        return SecureWebView(context).also { configureWebView(it,
            startUrl,listener,config,endUrl, endEventKey, webViewTitle, configureWithToken) }
    }

    /**
     * This configures the given [SecureWebView] with the settings and clients of this builder.
     */
    fun configureWebView(
        webView: SecureWebView,
        startUrl: String,
        listener: WebViewListener,
        config: WebViewConfig = WebViewConfig(),
        endUrl: String = "",
        endEventKey: String = "",
        webViewTitle: String = "WebViewBuilder",
        configureWithToken: Boolean = true,
    ) {
        // configureWithToken is not passed on, and no URL is loaded here; loading is left to the
        // caller.
        applyWebViewSettings(webView, listener, config, startUrl, endUrl, endEventKey, webViewTitle)
    }

    /**
     * apply the WebViewSetting to the WebView.
     */
    private fun applyWebViewSettings(
        webView: SecureWebView,
        listener: WebViewListener,
        config: WebViewConfig,
        startUrl: String,
        endUrl: String,
        endEventKey: String,
        webViewTitle: String
    ) {
        // Use WebViewConfig values...
        webView.settings.javaScriptEnabled = config.isJavaScriptEnabled
        webView.settings.domStorageEnabled = config.isDomStorageEnabled
        webView.settings.allowContentAccess = config.allowContentAccess
        webView.settings.allowFileAccess = config.allowFileAccess
        webView.settings.loadWithOverviewMode = config.loadWithOverviewMode
        webView.settings.databaseEnabled = config.isDatabaseEnabled
        // Geolocation is always on, whatever the config holds; prompts go to the listener through
        // the chrome client.
        webView.settings.setGeolocationEnabled(true)
        webView.settings.javaScriptCanOpenWindowsAutomatically =
            config.javaScriptCanOpenWindowsAutomatically
        webView.isHorizontalScrollBarEnabled = config.isHorizontalScrollBarEnabled
        webView.settings.setSupportMultipleWindows(config.supportMultipleWindows)

        // Use the default cache behaviour.
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT

        /**
         * Disable WebView long-click activity.
         */
        webView.isLongClickable = false
        // Returning true consumes every long click, so no selection or context menu appears.
        webView.setOnLongClickListener { true }
        webView.setWebViewClientInternal(object : WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                listener.onLoadResource(view, url)
            }
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.d(TAG, "onPageStarted: ${url}")
                listener.onPageStarted(url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d(TAG, "onPageFinished: ${url}")
                url?.let {
                    // Empty or null URLs never reach onUrlLoaded.
                    if(it.isEmpty().not()) onUrlLoaded(it, startUrl, endUrl, webViewTitle, endEventKey, listener)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                Log.d(TAG, "onReceivedError: ${request?.url.toString()}")
                listener.onReceivedError(request, error)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                listener.onReceivedHttpError(request, errorResponse)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // The base call runs before the listener; the default WebViewClient behaviour for
                // an SSL error is to cancel the load.
                super.onReceivedSslError(view, handler, error)
                listener.onReceivedSslError(handler, error)
            }

            /**
             * Handle URI load requests.
             *
             * Handles mailto:, sms:, tel: and whatsapp: uris by launching the matching external app,
             * opens the listed terms pages in [ARSWebViewActivity], and forwards any other URL to
             * [WebViewListener.overrideUrlLoading].
             *
             * @param view [WebView] that request and URI string are coming from.
             * @param request [WebResourceRequest.getUrl] request that triggered the app-link.
             * @return Always true, the WebView never loads the URL itself.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // 1. Get url and uri from request, as a string, and as a handle-able uri (respectively).
                val requestUrlString = request?.url.toString()
                // A null request gives the string "null", which parses with no scheme and falls
                // through to the listener.
                val requestUri = Uri.parse(request?.url.toString())
                // 2. Get uri scheme to bind links to particular closures.
                val scheme = requestUri.scheme
                // 3. Attempt binding this Uri to an Intent based a scheme that the enclosing app can process.
                requestUri.let { uri ->
                    val uriIntent = when (scheme) {
                        // whatsapp: link
                        "whatsapp" -> Intent(Intent.ACTION_SENDTO, uri).apply {
                            // Pins the intent to one package; if that app is absent the start
                            // fails and is swallowed below.
                            setPackage("com.whatsapp")
                        }
                        // dial-in: tel
                        "tel" -> Intent(Intent.ACTION_DIAL, uri)
                        // mail: mailto
                        "mailto" -> Intent(Intent.ACTION_SENDTO, uri)
                        // SMS: sms
                        "sms" -> Intent(Intent.ACTION_SENDTO, uri)
                        else -> null
                    }
                    if (uriIntent != null) {
                        // Needed because the view's context may not be an Activity.
                        uriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            if (view?.context != null) {
                                view.context.startActivity(uriIntent)
                            }
                        } catch (e: ActivityNotFoundException) {
                            // No Activity in the context to handle the intent.
                        }
                        // A handled scheme returns true even when no app could be started, so the
                        // WebView never loads it.
                        return true
                    }
                }

                // Open the terms pages in a separate web view activity.
                if (requestUrlString.equals("https://service.example/tac/rtcali#info-we-collect", true) ||
                    requestUrlString.equals("https://service.example/tac/sms", true) ||
                    requestUrlString.equals("https://www.service.example/tac/privacy", true) ||
                    requestUrlString.equals("https://service.example/tac/accessibility", true)) {
                    // The target activity reads the URL back from the EXTRA_CONSUMER_WEB_URL extra.
                    val activityIntent = Intent(view?.context, ARSWebViewActivity::class.java)
                    activityIntent.putExtra(EXTRA_CONSUMER_WEB_URL, requestUrlString)
                    // Needed because the view's context may not be an Activity.
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (view?.context != null) {
                        view.context.startActivity(activityIntent)
                    }
                    return true
                } else {
                    // Let the listener handle any other URL.
                    listener.overrideUrlLoading(view, requestUrlString)
                    // The WebView never loads the URL itself; the listener must load it if it
                    // should open in place.
                    return true
                }
            }
        })

        webView.setWebChromeClientInternal(object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // Popup windows are only created if the listener does so and returns true.
                return listener.onCreateWindow(this, view, isDialog, isUserGesture, resultMsg)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                return listener.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                super.onGeolocationPermissionsShowPrompt(origin, callback)
                listener.onGeolocationPermissionsShowPrompt(origin, callback)
            }
        })
        Log.d(TAG, "WebView ${webViewTitle} configured.")
        Log.d(TAG, "Start: ${startUrl}; End: ${endUrl}, Key: ${endEventKey}")
        Log.d(TAG, "Config: ${config}")
    }

    /**
     * Process the URL that has been loaded: notifies the [WebViewListener] when the start url,
     * any page and the end url have finished loading.
     *
     * @param url Inherited parameter from [WebViewClient.onPageFinished].
     * @param [startUrl] is the url of the starting page.
     * @param [endUrl] is the url of the ending page.
     */
    internal fun onUrlLoaded(
        url: String,
        startUrl: String,
        endUrl: String,
        webViewTitle: String,
        endEventKey: String,
        listener: WebViewListener
    ) {
        // Notify the listener when the start url has finished loading.
        if (url.isNotEmpty() && url == startUrl) {
            // Runs before onPageFinished, so the listener sees the start page event first.
            listener.onStartPageFinished(url)
        }


        listener.onPageFinished(url)
        // Notify the listener when the end url has finished loading.
        if (endUrl.isNotEmpty() && url.isNotEmpty() && url == endUrl) {
            Log.d(TAG, "$webViewTitle: End URL reached.")
            listener.onEndPageFinished(url)
            if (endEventKey.isNotEmpty()) {
                try {
                    Log.d(TAG, "Sending end URL event.")
                } catch (e: Exception) {
                    Log.e(TAG, "Error sending end event: ${e.message ?: "N/A"}")
                }
            }
        }

    }

    companion object {
        private const val TAG = "WebViewBuilder"

        /** Arguments to extract from the outside source. */
        const val WEBVIEW_KEY = "webViewKey"
        const val URL = "url"
    }

    /**
     * Unlike configureWebView, this loads the start URL, after the listener may rewrite it, and
     * then reports the view as ready.
     */
    fun configureWebViewWithoutToken(
        webView: SecureWebView,
        startUrl: String,
        listener: WebViewListener,
        config: WebViewConfig = WebViewConfig(),
    ) {
        applyWebViewSettings(webView, listener, config, startUrl, "", "", "Title")
        // The loaded URL is what beforeLoadStartUrl returns, not startUrl as passed.
        webView.loadUrlInternal(listener.beforeLoadStartUrl(startUrl))
        listener.onWebViewReady(webView)
    }

    private fun validateUrlForBrowserLaunch(url: String): Boolean {
        // Unanchored match: the URL passes if any of these fragments appears anywhere in it.
        val regex = Regex("(tel:|pi-client|claims-intake|claims-validaton|shoplocator|esignlive|copart)")
        return regex.containsMatchIn(url)
    }
}
