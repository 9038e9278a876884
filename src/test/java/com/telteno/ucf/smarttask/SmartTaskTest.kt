/*
 * SmartTaskService from the global Koin graph is used to create, hide and delete tasks, and the
 * prioritized and hidden lists are read as the first value of their flows. Each tracked action
 * writes one log line under DoormanService, which events() reads back. So the tests check both the
 * lists and which actions produced an event and which did not. The tip-box test reaches past the
 * interface to SmartTaskServiceManager and SmartTaskSettings.
 */
package com.telteno.ucf.smarttask

import app.common.SmartTaskService
import app.common.TaskGroup
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Smart tasks through the service the Koin graph gives, their store and their tracking events. */
@RunWith(RobolectricTestRunner::class)
class SmartTaskTest {
    /**
     * Built with different numbers: wifiIntro, with 1, is expected ahead of vpnIntro, with 2, in
     * the prioritized list.
     */
    private val vpnIntro = SmartTask.TaskId(SmartTaskTrackingConstants.SMART_TASK_PRIVACY_VPN_INTRO, 2)
    private val wifiIntro = SmartTask.TaskId(SmartTaskTrackingConstants.SMART_TASK_SAFE_WIFI_INTRO, 1)

    /**
     * Each event reads as its name followed by its JSON properties.
     */
    private fun events() = ShadowLog.getLogsForTag("DoormanService").map { it.msg }

    private fun ids(tasks: List<SmartTask>) = tasks.map { it.id }

    @Test
    fun tasksAreCreatedOnceListedByPriorityHiddenAndDeletedWithTheirEvents() = runBlocking {
        val service = GlobalContext.get().get<SmartTaskService>()
        service.create(SmartTask(vpnIntro))
        service.create(SmartTask(wifiIntro))
        // Creating an existing task adds no second task and logs no second create event.
        service.create(SmartTask(vpnIntro))
        assertEquals(listOf(wifiIntro, vpnIntro), ids(service.getPrioritizedSmartTasks().first()))
        // A hidden task leaves the prioritized list and shows up in the hidden list. Its event
        // gives show_again as the hide type.
        service.hide(vpnIntro)
        assertEquals(listOf(wifiIntro), ids(service.getPrioritizedSmartTasks().first()))
        assertEquals(listOf(vpnIntro), ids(service.getHiddenTasks().first()))
        // Unhiding lists the task again and logs no event.
        service.unHideSmartTask(vpnIntro)
        service.delete(SmartTask(wifiIntro))
        // Deleting a task that is already gone logs nothing.
        service.delete(SmartTask(wifiIntro))
        assertEquals(listOf(vpnIntro), ids(service.getPrioritizedSmartTasks().first()))
        assertEquals(listOf(
            "smart_task_create_event {\"task_type\":\"privacy_vpn_intro\"}",
            "smart_task_create_event {\"task_type\":\"safe_wifi_intro\"}",
            "smart_task_hide_event {\"task_type\":\"privacy_vpn_intro\",\"smart_task_hide_type\":\"show_again\"}",
            "smart_task_delete_event {\"task_type\":\"safe_wifi_intro\"}"
        ), events())
    }

    @Test
    fun groupDeleteTracksEachExistingTaskAndDeleteAllTracksOnce() = runBlocking {
        val service = GlobalContext.get().get<SmartTaskService>()
        service.create(SmartTask(vpnIntro))
        service.create(SmartTask(wifiIntro))
        // A permanently hidden task also appears among the hidden tasks.
        service.hidePermanently(wifiIntro)
        assertEquals(listOf(wifiIntro), ids(service.getHiddenTasks().first()))
        // Clears the create and hide lines, so only the deletions are compared.
        ShadowLog.clear()
        // vault_intro was never created, so only safe_wifi_intro yields a delete event.
        service.deleteTasksFor(TaskGroup(listOf(wifiIntro, SmartTask.TaskId("vault_intro", 3))))
        service.deleteTasks()
        // Deleting everything again on an empty store adds no second event.
        service.deleteTasks()
        assertTrue(service.getPrioritizedSmartTasks().first().isEmpty())
        assertEquals(listOf(
            "smart_task_delete_event {\"task_type\":\"safe_wifi_intro\"}",
            "smart_task_delete_all_event"
        ), events())
    }

    @Test
    fun tipBoxDismissalIsKeptInTheStore() {
        // Tip-box dismissal is only available on SmartTaskServiceManager, hence the cast.
        val manager = GlobalContext.get().get<SmartTaskService>() as SmartTaskServiceManager
        manager.dismissTipBox()
        assertTrue(manager.isTipBoxDismissed().value)
        // The dismissal is also stored in SmartTaskSettings, not only in the manager's state.
        assertTrue(GlobalContext.get().get<SmartTaskSettings>().getTipBoxDismissed())
    }
}
