/*
 * Uses the SDK the way a host app would and prints each result. It sets the application, loads the
 * data, and registers a callback that prints front/background. It moves an activity out of the
 * foreground and back, then prints each FakerUtils helper's result for that activity.
 */
package com.obnodex.sdk.example

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.obnodex.sdk.common.Const
import com.obnodex.sdk.common.FakerContext
import com.obnodex.sdk.common.utils.FakerUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

// A host app using the SDK, with Robolectric as its Android host: mvn test -Dtest=SdkExample
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Set before the activity starts, as the FakerContextTest tracking tests do, so the stop
        // and start below are tracked.
        FakerContext.setApplication(app)
        FakerContext.init(app)
        FakerContext.registerFakerLifecycleCallback(object : FakerContext.FakerSdkLifecycleCallback {
            override fun attachBaseContext(context: Context?) {}
            override fun onApplicationCreate(application: Application?) {}
            override fun onTerminate() {}
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onStart(activity: Activity) {}
            override fun onStop(activity: Activity) {}
            override fun onResume(activity: Activity) {}
            override fun onPause(activity: Activity) {}
            override fun front() = println("front()")
            override fun background() = println("background()")
        })

        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // Stopping the only counted activity prints background(), and starting it again prints
        // front().
        controller.pause().stop()
        controller.start().resume()
        val activity = controller.get()

        println("top activity: ${FakerContext.getTaskTopActivity()}")
        println("ad info: ${Const.AD_INFO}")
        println("app name: ${FakerUtils.getAppName(app)}")
        println("screen: ${FakerUtils.getDeviceWidth(activity)} x ${FakerUtils.getDeviceHeight(activity)}")
        println("10dp = ${FakerUtils.dip2px(app, 10f)}px")
        println("orientation: ${FakerUtils.orientation(app)}")
        // Prints null when target/sdk.apk has not been built in the working directory.
        println("APK package: ${FakerUtils.getApkPackageName(app, "target/sdk.apk")}")
        println("installed: ${FakerUtils.isAppInstalled(app, app.packageName)}")
        // Copied into cacheDir because the install intent's content URI is served from the cache
        // path.
        val apk = File("target/sdk.apk").copyTo(File(app.cacheDir, "sdk.apk"), true)
        // Started from the activity, so the intent is read from the activity's shadow and not the
        // application's.
        FakerUtils.install(activity, apk.path)
        println("install intent: ${shadowOf(activity).nextStartedActivity}")
    }
}
