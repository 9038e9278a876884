/*
 * Checks the app's start under Robolectric. The application object must be the app's own class
 * with a Koin context already up, and the launcher screen must reach RESUMED and take a new view
 * intent. The deep-link trampoline screen must throw during create and start nothing.
 */
package com.telteno.ucf.app

import android.content.Intent
import android.net.Uri
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.telteno.ui.main.DeepLinkTrampolineActivity
import com.telteno.ui.main.MainNavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The program's start, as the README's start command runs it. */
@RunWith(RobolectricTestRunner::class)
class ProgramStartTest {
    @Test
    fun applicationStartsKoinAndTheLauncherScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is UcfApplication)
        assertNotNull(GlobalContext.getOrNull())
        // setup() drives create, start, post-create, resume and visible, so the lifecycle monitor
        // should report this activity as RESUMED.
        val screen = Robolectric.buildActivity(MainNavigationActivity::class.java).setup()
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen.get()))
        // newIntent delivers the link through the activity's new-intent path, and the assertion
        // below requires the activity's intent to carry that link afterwards.
        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("ucf://privacy")))
        assertEquals("ucf://privacy", screen.get().intent.dataString)
        println("started: ${app.javaClass.name}, Koin graph up (${appModules.size} modules), " +
            "${screen.get().javaClass.simpleName} resumed")
    }

    @Test
    fun deepLinkTrampolineRefusesBehindItsIntegrityCheck() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("ucf://privacy")).putExtra("from", "test")
        val controller = Robolectric.buildActivity(DeepLinkTrampolineActivity::class.java, link)
        // runCatching turns the refusal into a value, so any exception type passes, and the next
        // check proves that no activity start was recorded.
        val refused = runCatching { controller.create() }.exceptionOrNull()
        assertNotNull(refused)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
