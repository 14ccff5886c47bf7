/* Stands in for the Kotlin Android Extensions plugin's synthetic properties of
 * layout activity_permissions, which do not run in a Maven build. */
package kotlinx.android.synthetic.main.activity_permissions

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import br.com.brirerix.cloud4mobile.android.launcher.R

val Activity.imgAndroidPermissions: ImageView
    get() = findViewById<ImageView>(R.id.imgAndroidPermissions)!!

val Activity.tvAndroidPermissions: TextView
    get() = findViewById<TextView>(R.id.tvAndroidPermissions)!!

val Activity.imgDrawOverlays: ImageView
    get() = findViewById<ImageView>(R.id.imgDrawOverlays)!!

val Activity.tvDrawOverlays: TextView
    get() = findViewById<TextView>(R.id.tvDrawOverlays)!!
