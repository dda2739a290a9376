/*
 * Provides helpers for the app label, the screen size, dp/px conversion, orientation, and APK
 * handling. The APK helpers read a package name from an archive file, scan the installed packages,
 * and start the system installer through a FileProvider URI. The screen size is read from the
 * first activity passed in, cached, and reused for every later call, whichever activity those
 * calls pass.
 */
package com.obnodex.sdk.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File

object FakerUtils {

    private const val TAG = "FakerUtils"

    /**
     * 获取app名称
     */
    fun getAppName(context: Context): String? {
        // Any exception is printed and turns into a null result. For example, a labelRes of 0,
        // used when the label is not a resource, makes getString throw.
        try {
            val packInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val labelRes = packInfo.applicationInfo.labelRes
            return context.resources.getString(labelRes)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    // Reads the screen size and caches it
    private fun getDeviceMetrics(activity: Activity): IntArray {
        val metric = DisplayMetrics()
        // getMetrics fills the passed object with pixel sizes for the default display.
        activity.windowManager.defaultDisplay.getMetrics(metric)
        mDeviceMetricsArray = intArrayOf(metric.widthPixels, metric.heightPixels)
        return mDeviceMetricsArray!!
    }

    /**
     * Null until the first read. After that it is never refreshed, so a later rotation still
     * returns the first width and height.
     */
    private var mDeviceMetricsArray: IntArray? = null


    fun getDeviceWidth(activity: Activity?): Int {
        if (mDeviceMetricsArray != null)
            return mDeviceMetricsArray!![0]

        // With no cache and a null activity, returns 0 instead of throwing.
        return activity?.let { getDeviceMetrics(it)[0] } ?: 0
    }

    fun getDeviceHeight(activity: Activity?): Int {
        if (mDeviceMetricsArray != null) {
            return mDeviceMetricsArray!![1]
        }
        return activity?.let { getDeviceMetrics(it)[1] } ?: 0
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // toInt truncates, so adding 0.5 rounds non-negative values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dip(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Uses the same rounding: 28px at density 2.75 gives about 10.18 + 0.5, which becomes 10.
        return (pxValue / scale + 0.5f).toInt()
    }


    /**
     * Returns landscape when the configuration is landscape, portrait otherwise.
     */
    fun orientation(c: Context): Int {
        // Any value other than landscape, including undefined, is reported as portrait.
        return if (c.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Configuration.ORIENTATION_LANDSCAPE
        } else {
            Configuration.ORIENTATION_PORTRAIT
        }
    }

    fun getApkPackageName(context: Context, apkPath: String): String? {
        val apkFile = File(apkPath)
        if (!apkFile.exists()) {
            Log.e(TAG, "Faker.Install get apk package name error, apk is not exists --> $apkPath")
            return null
        }
        // Returns null when the archive cannot be parsed, in addition to the missing-file case
        // handled above.
        val info = context.packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES)
        return info?.packageName
    }


    fun isAppInstalled(context: Context, packagename: String): Boolean {
        // Scans every package that this call returns and stops at the first exact name match.
        val packageInfo = context.packageManager.getInstalledPackages(0)
        var i = 0
        while (i < packageInfo.size) {
            if (packagename == packageInfo[i].packageName)
                return true
            i++
        }
        return false
    }

    fun install(context: Context, path: String?) {
        // A null path makes the File constructor throw before any intent is built.
        val file = File(path)
        // A file:// URI may not leave the app since Android 7: the FileProvider in the manifest
        // serves the file, and the installer gets read access to it.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK lets this start from a non-activity context, where startActivity would
        // otherwise throw.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

}
