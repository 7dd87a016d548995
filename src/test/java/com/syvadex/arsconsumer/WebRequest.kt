package com.syvadex.arsconsumer

import android.net.Uri
import android.webkit.WebResourceRequest

/** A main-frame GET of [url], as the WebView hands its clients. */
class WebRequest(private val url: String) : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    /**
     * Every request here is a main-frame GET with a gesture, no redirect and no headers.
     */
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
