/*
 * Shows a status screen for two requirements: the runtime permissions in the array below, and
 * drawing over other apps. Each time the screen resumes, checkStatus sets each row's icon to
 * warning or ok, and makes a missing item's label tappable to start its request. Checking again in
 * onResume refreshes the icons after the user returns from the system permission dialog or
 * settings.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app

import android.Manifest
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.brirerix.cloud4mobile.android.common.PermissionsUtils
import br.com.brirerix.cloud4mobile.android.common.Utils
import br.com.brirerix.cloud4mobile.android.launcher.R
import kotlinx.android.synthetic.main.activity_permissions.*

class PermissionsActivity : AppCompatActivity() {

    // Spread into both the check and the request, so the two always cover the same permissions.
    private val permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on creation, so a grant made elsewhere shows up without
        // restarting the activity.
        checkStatus()
    }

    private fun checkStatus() {

        if (!PermissionsUtils.hasGrantedAllAndroidPermissions(this, *permissions)) {
            imgAndroidPermissions.setBackgroundResource(R.drawable.status_warning)
            tvAndroidPermissions.isClickable = true
            tvAndroidPermissions.setOnClickListener {
                PermissionsUtils.requestPermissions(this, *permissions)
            }
        } else {
            imgAndroidPermissions.setBackgroundResource(R.drawable.status_ok)
            // The listener attached on an earlier check stays in place; only the clickable flag
            // changes here.
            tvAndroidPermissions.isClickable = false
        }

        if (!Utils.canDrawOverlays(this)) {
            imgDrawOverlays.setBackgroundResource(R.drawable.status_warning)
            tvDrawOverlays.isClickable = true
            tvDrawOverlays.setOnClickListener { Utils.requestDrawOverlaysPermission(this) }
        } else {
            imgDrawOverlays.setBackgroundResource(R.drawable.status_ok)
            tvDrawOverlays.isClickable = false
        }

    }

}
