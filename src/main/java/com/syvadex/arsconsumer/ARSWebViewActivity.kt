/*
 * Hosts a data-bound WebView that loads a consumer URL taken from the launching intent, and routes
 * page, error and geolocation events from the page back to the activity. onCreate reads the
 * permission state, binds the layout and view model, then passes the WebView, URL, listener and
 * view-model config to WebViewBuilder. When a page asks for location, the request is either
 * granted at once or parked in mGeolocationOrigin and mGeolocationCallback while the user is asked
 * to turn on GPS or grant permission. onActivityResult and onRequestPermissionsResult later answer
 * the parked request through loadGeoCallback. isGPS gates the immediate-grant path and is
 * refreshed in onResume.
 */
package com.syvadex.arsconsumer

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.syvadex.arsconsumer.databinding.ActivityArsWebViewBinding
import com.syvadex.arsconsumer.util.Constants.EXTRA_CONSUMER_WEB_URL
import com.syvadex.arsconsumer.util.Constants.LOCATION_PERMISSION_REQUEST_CODE
import com.syvadex.arsconsumer.util.Constants.REQUEST_CHECK_SETTINGS
import com.syvadex.arsconsumer.util.isFineLocationGranted
import com.syvadex.arsconsumer.util.isGPSProviderEnabled
import com.syvadex.arsconsumer.util.isLocationPermissionsGranted
import com.syvadex.arsconsumer.util.isNetworkAvailable
import com.syvadex.arsconsumer.webkit.ARSWebViewViewModel
import com.syvadex.arsconsumer.webkit.GpsUtils
import com.syvadex.arsconsumer.webkit.WebViewBuilder
import com.syvadex.arsconsumer.webkit.WebViewConfigResult
import com.syvadex.arsconsumer.webkit.WebViewListener

class ARSWebViewActivity : AppCompatActivity() {
    private val TAG = ARSWebViewActivity::class.java.simpleName
    private lateinit var mViewModel: ARSWebViewViewModel
    private var isPermissionGranted = false
    private lateinit var mDataBinding: ActivityArsWebViewBinding
    private var isPageReady = false
    /**
     * A location request parked while GPS or permission is pending; each new prompt clears it, and
     * loadGeoCallback answers it.
     */
    private var mGeolocationCallback: GeolocationPermissions.Callback? = null
    private var mGeolocationOrigin: String? = null
    /**
     * Must be true for a prompt to be granted without asking; set by onResume, the GpsUtils
     * listener and a successful settings result.
     */
    var isGPS = false
    private lateinit var consumerWebUrl: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isPermissionGranted = isLocationPermissionsGranted(this)
        initializingBinding()

        //Getting the intent extra data
        // Extras-less intents skip this block, leaving consumerWebUrl uninitialized so initWebView
        // fails with an uninitialized lateinit error.
        if (intent.extras != null) {
            // A present but null extra falls back to the default member lookup link.
            intent.getStringExtra(EXTRA_CONSUMER_WEB_URL)?.let {
                consumerWebUrl = it
            } ?: run {
                //Default link
                consumerWebUrl = "https://roadside.example/member/memberlookup"
            }
        }
        //Initiate the web
        initWebView()
    }

    /**
     * Must run before initWebView, which reads both mViewModel and mDataBinding.
     */
    private fun initializingBinding() {
        window.statusBarColor = ContextCompat.getColor(this,R.color.primary)
        //view model for data view binding mechanism
        mViewModel = ViewModelProvider(this).get(ARSWebViewViewModel::class.java)
        //here data bind layout
        mDataBinding =
            DataBindingUtil.setContentView(
                this,
                R.layout.activity_ars_web_view
            )
        // Lets lifecycle-aware observables bound in the layout update the views.
        mDataBinding.lifecycleOwner = this

        //assigning the view model to the binding
        mDataBinding.viewModel = mViewModel
    }

    private fun initWebView() {
         // The config belongs to the view model; builder failures come back through
         // onWebViewConfigErrorResult.
         val webViewConfig = mViewModel.webViewConfig
        //initiate the WebView helper
        val webViewBuilder = WebViewBuilder()
        //initiate the webview
        val webview = mDataBinding.webView


        webViewBuilder.configureWebViewWithoutToken(
            webview,
            consumerWebUrl,
            webViewListener,
            webViewConfig
        )
    }


    /**
     * Property initializers run when the activity is constructed, so this is set before onCreate
     * calls initWebView even though it is declared later.
     */
    private val webViewListener: WebViewListener = object : WebViewListener() {

        override fun onWebViewConfigErrorResult(result: WebViewConfigResult) {
            super.onWebViewConfigErrorResult(result)
            mViewModel.onConfigError(result)
            // Hides the overlay so a config failure does not leave the spinner showing.
            mDataBinding.progressLayout.visibility = View.GONE
        }

        override fun onPageStarted(url: String?, favicon: Bitmap?) {
            super.onPageStarted(url, favicon)
            // The overlay is shown for each page load and hidden in onPageFinished.
            mDataBinding.progressLayout.visibility = View.VISIBLE
        }

        override fun onPageFinished(url: String?) {
            super.onPageFinished(url)
            mDataBinding.progressLayout.visibility = View.GONE
            isPageReady = true
        }

        override fun onReceivedError(
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(request, error)
            // Null parts become "N/A", so onWebViewError always receives four strings; "Error"
            // marks a load failure as opposed to an HTTP status.
            mViewModel.onWebViewError(
                "Error",
                request?.url?.toString() ?: "N/A",
                error?.errorCode?.toString() ?: "N/A",
                error?.description?.toString() ?: "N/A"
            )
        }

        override fun onReceivedHttpError(
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(request, errorResponse)
            // For example, a 404 response is reported as "HTTPError", the URL, "404" and the
            // reason phrase.
            mViewModel.onWebViewError(
                "HTTPError",
                request?.url?.toString() ?: "N/A",
                errorResponse?.statusCode?.toString() ?: "N/A",
                errorResponse?.reasonPhrase ?: "N/A"
            )
        }

        override fun onGeolocationPermissionsShowPrompt(
            origin: String?,
            callback: GeolocationPermissions.Callback?
        ) {
            super.onGeolocationPermissionsShowPrompt(origin, callback)
            // Clears any earlier parked request so a later result cannot answer a stale callback.
            mGeolocationOrigin = null
            mGeolocationCallback = null
            // GPS is off, so the request is parked; it stays unanswered until onActivityResult or
            // onRequestPermissionsResult calls loadGeoCallback.
            if (!isGPSProviderEnabled(this@ARSWebViewActivity)) {
                mGeolocationOrigin = origin
                mGeolocationCallback = callback
                val gpsUtils = GpsUtils(this@ARSWebViewActivity)
                gpsUtils.turnGPSOn(object : GpsUtils.GpsListener{
                    override fun gpsStatus(isGPSEnable: Boolean) {
                        isGPS = isGPSEnable
                    }

                })
            } else if (isLocationPermissionsGranted(this@ARSWebViewActivity) && isGPS) {
                if (isNetworkAvailable(this@ARSWebViewActivity)) {
                    // Allows the origin with retain set to false, so the WebView asks again on the
                    // next request.
                    callback!!.invoke(origin, true, false)
                } else {
                    mGeolocationOrigin = origin
                    mGeolocationCallback = callback
                    // Without a network the prompt is not granted directly; permission is
                    // requested again and answered in onRequestPermissionsResult with
                    // LOCATION_PERMISSION_REQUEST_CODE.
                    ActivityCompat.requestPermissions(
                        this@ARSWebViewActivity, arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ), LOCATION_PERMISSION_REQUEST_CODE
                    )
                }

            } else {
                // Permission missing or isGPS false: park the request and ask for both location
                // permissions.
                mGeolocationOrigin = origin
                mGeolocationCallback = callback
                ActivityCompat.requestPermissions(
                    this@ARSWebViewActivity, arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), LOCATION_PERMISSION_REQUEST_CODE
                )
            }
        }
    }


    /**
     * Blocks the calling thread for one second, then answers the parked request; it does nothing
     * if no request is parked. An interrupt is rethrown as a RuntimeException.
     */
    private fun loadGeoCallback(isAllowed: Boolean) {
        try {
            Thread.sleep(1000)
            mGeolocationCallback?.invoke(mGeolocationOrigin, isAllowed, false)
        } catch (e: InterruptedException) {
            throw RuntimeException(e)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_CHECK_SETTINGS is treated as the GPS-enable dialog result; any other code or a
        // cancelled result denies the parked prompt.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CHECK_SETTINGS) {
            // The user accepted the GPS dialog, so later prompts can take the immediate-grant
            // path.
            isGPS = true
            if (isFineLocationGranted(this)) {
                // Fine location is already granted, so the parked request is allowed at once.
                loadGeoCallback(true)
            } else {
                Thread.sleep(1000)
                // The answer arrives in onRequestPermissionsResult, which then answers the parked
                // request.
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), LOCATION_PERMISSION_REQUEST_CODE
                )
            }
        } else {
            loadGeoCallback(false)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // Index 0 is fine and index 1 is coarse, matching the order of the request, so either
            // grant allows it; for example [DENIED, GRANTED] gives true.
            loadGeoCallback(grantResults.isNotEmpty() &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED))
        }

    }

    override fun onBackPressed() {
        // When the web view's handler returns false the activity stays open; otherwise it
        // finishes.
        if (!mDataBinding.webView.onBackPressed()) return
        finish()
        super.onBackPressed()
    }


    override fun onResume() {
        super.onResume()
        // Refreshed on return from the settings or permission screens, so the next prompt sees the
        // current state.
        isPermissionGranted = isLocationPermissionsGranted(this)
        isGPS = isGPSProviderEnabled(this)
    }

}
