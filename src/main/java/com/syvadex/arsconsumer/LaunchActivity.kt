/*
 * Decides what happens when the app is launched: it first asks Google Play for update info, then
 * checks location permission, and finally opens ARSWebViewActivity and closes itself. onCreate
 * starts the update check. If no update is needed, or the check or update flow fails, control
 * moves to checkLocationPermissionsOrOpenApp. That method either opens the web view directly or
 * requests permissions, with the answer arriving in onRequestPermissionsResult. Update outcomes
 * come back through onActivityResult, keyed by APP_UPDATE_REQ_CODE. onResume checks the update
 * info again so that an update already under way is resumed, or a downloaded one is offered for
 * install.
 */
package com.syvadex.arsconsumer

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.syvadex.arsconsumer.util.Constants.EXTRA_CONSUMER_WEB_URL
import com.syvadex.arsconsumer.util.isLocationPermissionsGranted
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

class LaunchActivity : AppCompatActivity() {
    /**
     * Created on first access, from onCreate or later, not when the activity object is
     * constructed.
     */
    private val appUpdateManager: AppUpdateManager by lazy { AppUpdateManagerFactory.create(this) }
    /**
     * This one value drives three things: the allowed-type check, whether the install listener is
     * registered, and how a cancelled update is treated (IMMEDIATE closes the activity, FLEXIBLE
     * carries on into the app).
     */
    private val updateType = IMMEDIATE
    /**
     * Shows the install prompt once the download finishes. It unregisters itself after
     * installation so it stops getting callbacks; any other status is only logged.
     */
    private val appUpdatedListener by lazy {
        object : InstallStateUpdatedListener {
            override fun onStateUpdate(installState: InstallState) {
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate()
                } else if (installState.installStatus() == InstallStatus.INSTALLED) {
                    appUpdateManager.unregisterListener(this)
                } else {
                    Log.d("InstallStateUpdatedListener: state: %s", installState.installStatus().toString())
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The permission check and the web view are reached only from the update check's
        // callbacks, never directly from here.
        checkForAppUpdate()
    }

    /**
     * Holding either the fine or the coarse permission is enough to skip the request.
     */
    private fun checkLocationPermissionsOrOpenApp(){
        Log.d(TAG, "checkLocationPermissionsOrOpenApp: ")
        if (!checkAppPermissions()) requestForPermission()
        else openConsumerWebView()
    }

    private fun checkForAppUpdate() {
        // A failed query falls through to the normal launch path, so the user can still enter the
        // app when update info cannot be fetched.
        appUpdateManager.appUpdateInfo.also { task ->
            synchronized(this) {
                task.addOnFailureListener {
                    println("jdoe:addOnFailureListener: ${it.message}")
                    checkLocationPermissionsOrOpenApp()
                }
                // There are three outcomes: start a new update if one is available and the
                // configured type is allowed, resume one already in progress, or otherwise
                // continue into the app.
                task.addOnSuccessListener { info ->
                    if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && info.isUpdateTypeAllowed(updateType)
                    ) {
                        if (updateType == FLEXIBLE)
                            // Registered before the flow starts, so the DOWNLOADED state is not
                            // missed.
                            appUpdateManager.registerListener(appUpdatedListener)

                        startUpdateFlowForResult(info)
                    } else if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        // If an in-app update is already running, resume the update.
                        startUpdateFlowForResult(info)
                    } else {
                        checkLocationPermissionsOrOpenApp()
                    }
                }
            }
        }
    }

    /**
     * If the update screen cannot be launched, the user goes on into the app instead of being
     * stuck on this activity.
     */
    private fun startUpdateFlowForResult(appUpdateInfo: AppUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                updateType,
                this@LaunchActivity,
                APP_UPDATE_REQ_CODE
            )
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
            checkLocationPermissionsOrOpenApp()
        }
    }


    /**
     * With IMMEDIATE, cancelling the update closes the activity, so the app is not entered without
     * updating. Any result code other than OK or CANCELED shows a toast and also closes it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == APP_UPDATE_REQ_CODE) {
            when (resultCode) {
                RESULT_OK -> checkLocationPermissionsOrOpenApp()
                RESULT_CANCELED ->
                    if (updateType == FLEXIBLE) checkLocationPermissionsOrOpenApp() else finish()
                else -> {
                    Toast.makeText(applicationContext, "Update Failed! Result Code: $resultCode", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        } else {
            // Results for any other request code arriving here are treated as an update failure.
            Toast.makeText(applicationContext, "Update Failed! Result Code: $resultCode", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        // This also runs right after onCreate and on return from the Play update screen, so an
        // immediate update the user left can be restarted.
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { appUpdateInfo ->
                ifDownloadedButNotInstalled(appUpdateInfo)
                ifImmediateUpdate(appUpdateInfo)
            }
    }

    private fun ifImmediateUpdate(appUpdateInfo: AppUpdateInfo) {
        try {
            when {
                appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                    // If an in-app update is already running, resume the update.
                    startUpdateFlowForResult(appUpdateInfo)
                }
            }
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    /**
     * The expression yields Unit in both branches; it is called only for the snackbar side effect.
     */
    private fun ifDownloadedButNotInstalled(appUpdateInfo: AppUpdateInfo) = when {
        appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED -> {
            // If the update is downloaded but not installed, notify the user to complete the update.
            popupSnackbarForCompleteUpdate()
        }
        else -> Unit
    }

    /**
     * LENGTH_INDEFINITE keeps the prompt visible until the user taps the action, which asks Play
     * to install the downloaded update.
     */
    internal fun popupSnackbarForCompleteUpdate() = Snackbar.make(
        findViewById(android.R.id.content),
        getString(R.string.app_update_is_ready),
        Snackbar.LENGTH_INDEFINITE
    ).run {
        setAction(getString(R.string.install)) { appUpdateManager.completeUpdate() }
        setActionTextColor(ContextCompat.getColor(this@LaunchActivity, R.color.accent))
        show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (grantResults.isNotEmpty() && permissions.isNotEmpty()) {
                // Indices 0 and 1 follow the order in which requestForPermission asks for fine and
                // then coarse location.
                val permissionsGranted =
                    grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED

                val permissionsFineOrCoarseGranted =
                    permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION || permissions[1] == Manifest.permission.ACCESS_COARSE_LOCATION

                if (permissionsGranted && permissionsFineOrCoarseGranted) openConsumerWebView()
                else if (!permissionsGranted) openConsumerWebView()

            } else {
                // An empty result, such as from an interrupted request, still lets the user into
                // the app.
                openConsumerWebView()
            }
        }
    }

    private fun requestForPermission() {
        Log.d(TAG, "requestForPermission: ")
        // Both permissions are requested together, so the user may grant either precise or
        // approximate location.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            REQUEST_CODE_PERMISSIONS
        )
    }

    private fun checkAppPermissions(): Boolean {
        return isLocationPermissionsGranted(this)
    }

    private fun openConsumerWebView() {
        Log.d(TAG, "openConsumerWebView: ")
        Intent(this, ARSWebViewActivity::class.java).also {
            it.putExtra(EXTRA_CONSUMER_WEB_URL, "https://member-portal.example/member/PARTNER/memberlookup")
            // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing Back from the
            // web view cannot return here.
            it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(it)
            finish()
        }
    }

    companion object {
        private const val TAG = "jdoe"
        /**
         * The two request codes tell the permission callback apart from the update result.
         */
        private const val REQUEST_CODE_PERMISSIONS = 101
        private const val APP_UPDATE_REQ_CODE = 124
    }
}
