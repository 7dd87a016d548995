/*
 * Holds ten mutable boolean WebView setting switches that callers set one by one, with toString
 * rendering their current state as a single line.
 */
package com.syvadex.arsconsumer.webkit

class WebViewConfig {

    /**
     * Each switch starts false, so a fresh instance enables nothing until a caller sets it.
     */
    var isJavaScriptEnabled = false

    var allowContentAccess = false

    var isDomStorageEnabled = false

    var allowFileAccess = false

    var loadWithOverviewMode = false

    var isDatabaseEnabled = false

    var javaScriptCanOpenWindowsAutomatically = false

    var isHorizontalScrollBarEnabled = false

    var supportMultipleWindows = false

    var isAppCacheEnabled = false


    override fun toString(): String {
        // Builds comma-separated name=value pairs; the order differs from declaration, with
        // isDomStorageEnabled before allowContentAccess.
        return "isJavaScriptEnabled=$isJavaScriptEnabled, isDomStorageEnabled=$isDomStorageEnabled, " +
                "allowContentAccess=$allowContentAccess, allowFileAccess=$allowFileAccess, " +
                "loadWithOverviewMode=$loadWithOverviewMode, isDatabaseEnabled=$isDatabaseEnabled, " +
                "javaScriptCanOpenWindowsAutomatically=$javaScriptCanOpenWindowsAutomatically, " +
                "isHorizontalScrollBarEnabled=$isHorizontalScrollBarEnabled, " +
                "supportMultipleWindows=$supportMultipleWindows, isAppCacheEnabled=$isAppCacheEnabled"
    }
}
