/*
 * Checks FakerUtils against Robolectric's default device and a built APK. Qualifiers and the
 * target SDK are changed where a result depends on them.
 */
package com.obnodex.sdk.common.utils

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.StrictMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FakerUtilsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appNameIsTheManifestLabel() {
        assertEquals("Obnodex SDK", FakerUtils.getAppName(app))
    }

    // The screen-size cache is static: only this test fills it, always on the default display.
    @Test
    fun screenSizeIsTheDisplayInPixelsAndStaysCached() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Robolectric's default display is 320 by 470 pixels in portrait at mdpi.
        assertEquals(320, FakerUtils.getDeviceWidth(activity))
        assertEquals(470, FakerUtils.getDeviceHeight(activity))

        RuntimeEnvironment.setQualifiers("+land")
        val rotated = Robolectric.buildActivity(Activity::class.java).setup().get()
        // In landscape the cached 320 and 470 still come back, and even a null activity gets the
        // cached height.
        assertEquals(320, FakerUtils.getDeviceWidth(rotated))
        assertEquals(470, FakerUtils.getDeviceHeight(null))
    }

    @Test
    @Config(qualifiers = "440dpi")
    fun dpAndPxRoundByTheDensity() {
        // At 440dpi the density is 2.75. So 10dp is 27.5 and rounds to 28, and 100px is 36.36 and
        // gives 36.
        assertEquals(28, FakerUtils.dip2px(app, 10f))
        assertEquals(36, FakerUtils.px2dip(app, 100f))
    }

    @Test
    fun orientationIsLandscapeOnlyUnderLand() {
        // With no orientation qualifier the default configuration is portrait.
        assertEquals(Configuration.ORIENTATION_PORTRAIT, FakerUtils.orientation(app))
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, FakerUtils.orientation(app))
    }

    @Test
    fun apkPackageNameIsReadFromTheArchive() {
        // Paths are relative to the working directory. A missing file and a file that is not an
        // APK both give null.
        assertEquals("com.obnodex.sdk", FakerUtils.getApkPackageName(app, "target/sdk.apk"))
        assertNull(FakerUtils.getApkPackageName(app, "target/missing.apk"))
        assertNull(FakerUtils.getApkPackageName(app, "pom.xml"))
    }

    @Test
    fun onlyAnInstalledPackageIsInstalled() {
        assertTrue(FakerUtils.isAppInstalled(app, app.packageName))
        assertFalse(FakerUtils.isAppInstalled(app, "com.obnodex.absent"))
    }

    // As Android does for a current target: a file:// URI may not leave the app, and a start
    // from the application needs a new task.
    @Test
    fun installStartsAViewIntentForTheApkOnACurrentAndroid() {
        app.applicationInfo.targetSdkVersion = Build.VERSION_CODES.VANILLA_ICE_CREAM
        // These StrictMode methods are not in the public SDK, so they are reached by reflection.
        StrictMode::class.java.getMethod("enableDeathOnFileUriExposure").invoke(null)
        try {
            FakerUtils.install(app, File(app.cacheDir, "update.apk").path)
        } finally {
            // Turned off in finally so that later tests do not run with fatal file URI exposure.
            StrictMode::class.java.getMethod("disableDeathOnFileUriExposure").invoke(null)
        }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The APK is served as a content URI through the com.obnodex.sdk.fileprovider authority,
        // with cacheDir mapped under "cache".
        assertEquals("content://com.obnodex.sdk.fileprovider/cache/update.apk", intent.dataString)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // Only the read grant bit is compared, because other flags such as a new task flag may
        // also be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
