package com.syvadex.arsconsumer.webkit

import android.annotation.SuppressLint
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
import android.webkit.WebView
import android.webkit.WebViewClient

import com.syvadex.arsconsumer.util.Constants.CLAIMS_DOCUMENT_CONTENT
import com.syvadex.arsconsumer.util.Constants.CLAIMS_DOCUMENT_EDMS
import com.syvadex.arsconsumer.util.Constants.CLAIMS_DOCUMENT_UDP
import com.syvadex.arsconsumer.util.findMatch

open class WebViewListener {

    open val TAG = "WebViewListener"

    /**
     * Called on WebView configuration error.
     */
    open fun onWebViewConfigErrorResult(result: WebViewConfigResult) {
        Log.d(TAG, "onWebViewConfigErrorResult")
    }

    open fun onWebViewReady(webView: SecureWebView) {
        Log.d(TAG, "onWebViewReady")
    }

    /**
     * Notify the host application that a page has started loading. This method is called once
     * for each main frame load. This callback may be called once per run of the event loop.
     */
    open fun onPageStarted(url: String?, favicon: Bitmap?) {
        Log.d(TAG, "onPageStarted")
    }


    /**
     * Notify the host application that a page has finished loading. This method is called only
     * for main frame. When onPageFinished() is called, the rendering picture may not be updated yet.
     */
    @SuppressLint("LogNotTimber")
    open fun onPageFinished(url: String?) {
        Log.d(TAG, "onPageFinished")
    }

    open fun onReceivedError(request: WebResourceRequest?, error: WebResourceError?) {
        Log.d(TAG, "onReceivedError: ")
    }

    @SuppressLint("LogNotTimber")
    open fun onReceivedHttpError(request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        Log.d(TAG, "onReceivedHttpError: ")
    }

    open fun onReceivedSslError(handler: SslErrorHandler?, error: SslError?) {
        Log.d(TAG, "onReceivedSslError")
    }


    open fun shouldInterceptRequest(
            webViewClient: WebViewClient, view: WebView?, request: WebResourceRequest?
    ): WebResourceResponse? {
        // Only URLs containing one of these fragments go to the client's handler; when view is
        // null or nothing matches, null is returned so the WebView loads the request itself.
        return if (view != null && findMatch(request?.url.toString(), listOf(
                        CLAIMS_DOCUMENT_UDP, CLAIMS_DOCUMENT_CONTENT,
                        CLAIMS_DOCUMENT_EDMS))) {
            // The !! holds only if a null request gives a string that matches no fragment.
            webViewClient.shouldInterceptRequest(view, request!!)
        } else null
    }

    open fun onCreateWindow(
            webChromeClient: WebChromeClient, view: WebView?, isDialog: Boolean, isUserGesture: Boolean,
            resultMsg: Message?
    ): Boolean {
        // Delegates to the given WebChromeClient, so a new window opens only if that client allows
        // it.
        return webChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }


    open fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        Log.d(TAG, "onGeolocationPermissionsShowPrompt")
    }

    open fun onStartPageFinished(url: String) {
        Log.d(TAG, "onStartPageFinished")
    }

    open fun onEndPageFinished(url: String) {
        Log.d(TAG, "onEndPageFinished")
    }

    /**
     * Loads the URL into the same view and returns true, so the WebView's own navigation is
     * cancelled; with a null view nothing loads at all.
     */
    open fun overrideUrlLoading(view: WebView?, url: String): Boolean {
        Log.d(TAG, "override Url loading: $url")
        view?.loadUrl(url)
        return true
    }

    /**
     * Hook for subclasses to rewrite the start URL; the default returns it unchanged.
     */
    open fun beforeLoadStartUrl(startUrl: String): String {
        return startUrl
    }

    open fun onLoadResource(view: WebView?, url: String?) {}

    /**
     * Returns false, so the WebView's default handling answers filePathCallback; subclasses that
     * return true must call it, even with null, or later chooser requests can stall.
     */
    open fun onShowFileChooser(
            webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        return false
    }
}
