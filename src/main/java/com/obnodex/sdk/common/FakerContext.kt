/*
 * Holds process-wide references to the application and recent activities, and passes lifecycle
 * events on to registered callbacks. setApplication registers an activity lifecycle listener that
 * records the latest activity as the task top. The same listener counts started activities outside
 * the excluded prefix. When that count falls to zero it marks the app as backgrounded and calls
 * background() on every callback, and the next counted start calls front(). The public onCreate to
 * onStop methods do nothing unless a caller forwards events to them, and each call reaches every
 * registered callback in registration order.
 */
package com.obnodex.sdk.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.obnodex.sdk.common.utils.FakerAssetsUtil

object FakerContext {

    /**
     * Set only by setApplication, so getApplication returns null until that has been called.
     */
    private var mApplication: Application? = null
    /**
     * Overwritten on create, start and resume of any activity, including the excluded prefix, so
     * it holds whichever activity last hit one of those events.
     */
    private var mTaskTopActivity: Activity? = null
    private var mFakerSdkMainActivity: Activity? = null

    fun setApplication(application: Application) {
        this.mApplication = application
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallback)
    }

    fun getApplication(): Application? = mApplication

    fun setFakerSdkMainActivity(mainActivity: Activity) {
        this.mFakerSdkMainActivity = mainActivity
    }

    fun getFakerSdkMainActivity(): Activity? = mFakerSdkMainActivity

    fun setTaskTopActivity(taskTopActivity: Activity) {
        this.mTaskTopActivity = taskTopActivity
    }

    fun getTaskTopActivity(): Activity? = mTaskTopActivity


    private val mActivityLifecycleCallback = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            setTaskTopActivity(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            setTaskTopActivity(activity)
            if (isRunOutOfAppActivityLifecycle(activity)) return
            // The count is raised before the background check, so a return from background goes
            // from 0 to 1 and then fires front() through back2App.
            stateCount++
            if (isRunInBackground) {
                back2App()
            }
        }

        override fun onActivityResumed(activity: Activity) {
            setTaskTopActivity(activity)
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            if (isRunOutOfAppActivityLifecycle(activity)) return

            // Mirrors the increment in onActivityStarted: with two counted activities started, the
            // first stop leaves 1 and fires nothing, and the second stop reaches 0 and calls
            // leaveApp.
            stateCount--
            if (stateCount == 0) {
                leaveApp()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
        }
    }


    /**
     * Number of counted activities that have been started and not yet stopped.
     */
    private var stateCount = 0
    /**
     * Starts false, so the first start after launch does not fire front(). Only a start that
     * follows a leaveApp does.
     */
    private var isRunInBackground = false

    // Activities from this package prefix are not counted for foreground/background tracking
    private fun isRunOutOfAppActivityLifecycle(activity: Activity): Boolean {
        return activity.javaClass.name.startsWith("com.pksmo")
    }

    private fun back2App() {
        isRunInBackground = false
        front()
    }

    private fun leaveApp() {
        isRunInBackground = true
        background()
    }


    /**
     * Callbacks are kept in registration order and this object never removes them. A callback
     * registered twice is called twice for each event.
     */
    private val FAKER_SDK_LIFECYCLE_CALLBACK_LIST = mutableListOf<FakerSdkLifecycleCallback>()

    fun registerFakerLifecycleCallback(callback: FakerSdkLifecycleCallback) {
        FAKER_SDK_LIFECYCLE_CALLBACK_LIST.add(callback)
    }

    fun onApplicationCreate(application: Application) {
        FAKER_SDK_LIFECYCLE_CALLBACK_LIST.forEach {
            it.onApplicationCreate(application)
        }
    }

    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        FAKER_SDK_LIFECYCLE_CALLBACK_LIST.forEach {
            it.onCreate(activity, savedInstanceState)
        }
    }

    fun onStart(activity: Activity) {
        FAKER_SDK_LIFECYCLE_CALLBACK_LIST.forEach {
            it.onStart(activity)
        }
    }

    fun onResume(activity: Activity) {
        FAKER_SDK_LIFECYCLE_CALLBACK_LIST.forEach {
            it.onResume(activity)
        }
    }

    fun onPause(activity: Activity) {
        FAKER_SDK_LIFECYCLE_CALLBACK_LIST.forEach {
            it.onPause(activity)
        }
    }

    fun onStop(activity: Activity) {
        FAKER_SDK_LIFECYCLE_CALLBACK_LIST.forEach {
            it.onStop(activity)
        }
    }


    /**
     * Reached only through back2App, so callbacks get front() only after a background() has come
     * first.
     */
    private fun front() {
        FAKER_SDK_LIFECYCLE_CALLBACK_LIST.forEach {
            it.front()
        }
    }

    private fun background() {
        FAKER_SDK_LIFECYCLE_CALLBACK_LIST.forEach {
            it.background()
        }
    }

    interface FakerSdkLifecycleCallback {

        fun attachBaseContext(context: Context?)
        fun onApplicationCreate(application: Application?)
        fun onTerminate()
        fun onCreate(activity: Activity, savedInstanceState: Bundle?)
        fun onStart(activity: Activity)
        fun onStop(activity: Activity)
        fun onResume(activity: Activity)
        fun onPause(activity: Activity)
        fun front()
        fun background()
    }

    /**
     * Loads asset data before the ad info is built.
     */
    fun init(context: Context) {
        FakerAssetsUtil.initData(context)
        Const.initAdInfo()
    }

}
