/*
 * Drives FakerContext through Robolectric activity controllers and its direct dispatch methods,
 * and checks what reaches registered callbacks and what init leaves in Const.AD_INFO. Each
 * Recorder appends "name:event" strings to a log that a test clears just before the part it
 * checks.
 */
package com.obnodex.sdk.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Bundle
import com.pksmo.OutOfAppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// FakerContext is an object: its callback list and start count outlive each test, so every test
// registers its own recorders and stops each counted activity it starts.
@RunWith(RobolectricTestRunner::class)
class FakerContextTest {

    private val log = mutableListOf<String>()

    /**
     * Inner, so a recorder writes only to the log of the test instance that made it, and recorders
     * left registered by earlier tests never show up in this one.
     */
    private inner class Recorder(val name: String) : FakerContext.FakerSdkLifecycleCallback {
        override fun attachBaseContext(context: Context?) {}
        override fun onApplicationCreate(application: Application?) { log += "$name:appCreate" }
        override fun onTerminate() {}
        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) { log += "$name:create" }
        override fun onStart(activity: Activity) { log += "$name:start" }
        override fun onStop(activity: Activity) { log += "$name:stop" }
        override fun onResume(activity: Activity) { log += "$name:resume" }
        override fun onPause(activity: Activity) { log += "$name:pause" }
        override fun front() { log += "$name:front" }
        override fun background() { log += "$name:background" }
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun leavingAndReturningToTheAppCallsBackgroundThenFrontOnEveryCallback() {
        FakerContext.setApplication(app)
        FakerContext.registerFakerLifecycleCallback(Recorder("a"))
        FakerContext.registerFakerLifecycleCallback(Recorder("b"))
        // setup() creates, starts and resumes the activity, so it is counted as started and
        // becomes the top activity.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(controller.get(), FakerContext.getTaskTopActivity())

        // Drops whatever setup logged, so only the events caused by the next steps are compared.
        log.clear()
        controller.pause().stop()
        // Only front/background arrive here: the activity's own pause and stop are not passed on
        // as onPause/onStop, so for example the log holds just these two entries.
        assertEquals(listOf("a:background", "b:background"), log)
        log.clear()
        // The start takes the count from zero back to one, which fires front once per callback.
        controller.start()
        assertEquals(listOf("a:front", "b:front"), log)
        // Stopped so that no counted activity stays started into the next test.
        controller.stop()
    }

    @Test
    fun excludedActivityIsNotCountedButBecomesTheTopActivity() {
        FakerContext.setApplication(app)
        FakerContext.registerFakerLifecycleCallback(Recorder("a"))
        val counted = Robolectric.buildActivity(Activity::class.java).setup()
        // OutOfAppActivity's package is excluded from counting, yet it starts last and so becomes
        // the top activity.
        val excluded = Robolectric.buildActivity(OutOfAppActivity::class.java).setup()
        assertSame(excluded.get(), FakerContext.getTaskTopActivity())

        log.clear()
        // Stopping and restarting the excluded activity leaves the count at one, so nothing is
        // logged.
        excluded.pause().stop()
        excluded.start()
        assertTrue(log.isEmpty())
        // The excluded activity keeps the app in front: only the counted one's stop leaves it.
        counted.pause().stop()
        // Here the count drops from one to zero, so a single background reaches the one recorder.
        assertEquals(listOf("a:background"), log)
        excluded.stop()
    }

    @Test
    fun dispatchersReachEveryCallbackInRegistrationOrderAndDuplicatesTwice() {
        // Registering a twice keeps both entries, so every dispatch reaches it twice.
        val a = Recorder("a")
        FakerContext.registerFakerLifecycleCallback(a)
        FakerContext.registerFakerLifecycleCallback(Recorder("b"))
        FakerContext.registerFakerLifecycleCallback(a)
        // get() without setup() runs no lifecycle, so only the explicit calls below log anything.
        val activity = Robolectric.buildActivity(Activity::class.java).get()

        FakerContext.onApplicationCreate(app)
        FakerContext.onCreate(activity, null)
        FakerContext.onStart(activity)
        FakerContext.onResume(activity)
        FakerContext.onPause(activity)
        FakerContext.onStop(activity)
        // Six events times three calls each, for example "a:create", "b:create", "a:create", give
        // 18 entries.
        val expected = listOf("appCreate", "create", "start", "resume", "pause", "stop")
            .flatMap { listOf("a:$it", "b:$it", "a:$it") }
        assertEquals(expected, log)
    }

    @Test
    fun initFillsAdInfoFromTheShippedData() {
        // The two expected entries come from the faker_data.json in the test assets, and the map
        // must hold exactly them.
        FakerContext.init(app)
        assertEquals(mapOf("banner" to "banner_001", "interstitial" to "interstitial_001"), Const.AD_INFO)
    }

    @Test
    fun initWithoutTheDataFileLeavesNoAdInfo() {
        // Filling AD_INFO first shows that the later empty map comes from clearing it, not from
        // never filling it.
        FakerContext.init(app)
        val noData = object : ContextWrapper(app) {
            // The system assets hold no faker_data.json, so the read fails and the data becomes
            // null.
            override fun getAssets() = Resources.getSystem().assets
        }
        FakerContext.init(noData)
        assertTrue(Const.AD_INFO.isEmpty())
    }
}
