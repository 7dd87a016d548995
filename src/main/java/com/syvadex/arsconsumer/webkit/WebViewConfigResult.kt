/*
 * Outcome is either the SUCCESS singleton or ERROR, which carries an optional code and message.
 */
package com.syvadex.arsconsumer.webkit

sealed class WebViewConfigResult {

    object SUCCESS : WebViewConfigResult()

    data class ERROR(val errorCode: Int?, val errorMessage: String?) : WebViewConfigResult()
}
