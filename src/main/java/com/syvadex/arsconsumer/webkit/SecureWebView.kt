/*
 * Wraps WebView so that a WebChromeClient and content loaded through loadDataWithBaseURL can only
 * come through the internal methods, which call the WebView implementations directly; the public
 * overrides throw IllegalAccessError. The internal methods are visible only inside this module,
 * where WebViewBuilder attaches its clients through them. setWebViewClient and the public loadUrl
 * are not overridden and stay callable from anywhere.
 */
package com.syvadex.arsconsumer.webkit

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

class SecureWebView : WebView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)


    /**
     * Allows for WebViews set to be in private browsing mode.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        privateBrowsing: Boolean
    ) : super(context, attrs, defStyleAttr, privateBrowsing)


    internal fun setWebViewClientInternal(client: WebViewClient) {
        super.setWebViewClient(client)
    }

    override fun setWebChromeClient(client: WebChromeClient?) {
        // Throws even for null, so a chrome client can't be replaced or cleared from outside the
        // module.
        throw IllegalAccessError("WebChromeClient can only be set as part of WebViewBuilder.")
    }

    internal fun setWebChromeClientInternal(client: WebChromeClient) {
        super.setWebChromeClient(client)
    }

    internal fun loadUrlInternal(url: String) {
        super.loadUrl(url)
    }

    internal fun loadUrlInternal(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        super.loadUrl(url, additionalHttpHeaders)
    }

    override fun loadDataWithBaseURL(
        baseUrl: String?,
        data: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        throw IllegalAccessError("loadDataWithBaseURL can only be set as part of WebViewBuilder.")
    }

    internal fun loadDataWithBaseURLInternal(
        baseUrl: String?,
        data: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    /**
     * Returns false when it went back one page in history, meaning the press was consumed; returns
     * true when there is no history, so the caller runs its own back handling.
     */
    fun onBackPressed(): Boolean {
        return if (canGoBack()) {
            goBack()
            false
        } else {
            true
        }
    }
}
