/*
 * Posts and clears safe-Wi-Fi notifications, driven by an on/off status stream and by lists that a
 * Wi-Fi monitor reports. onStarted subscribes booleanSubject to the status stream and hands
 * itemsSubject to the monitor. An enabled flag, or a new list while permission is granted,
 * rebuilds a single subscription to Wi-Fi connection statuses, kept in a lazily created
 * SubscriptionBag. Each distinct status is paired with the current NotificationStatus, and
 * handleState turns the pair into notify calls under two fixed ids. The broadcast receiver
 * registered for one open-Wi-Fi case is shared state, and it is dropped on every cancel and in
 * onStopped.
 */
package com.telteno.ucf.domain.safewifi

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import app.common.BaseUseCase
import common.Callbacks
import common.ConstantSingle
import common.DistinctStream
import common.EventStream
import app.common.FeatureFlags
import app.common.IntentFactory
import app.common.KeySelector
import app.common.NotificationItem
import app.common.NotificationSink
import app.common.NotificationStatus
import common.ObjectChecks
import app.common.ObservationSource
import app.common.PermissionProvider
import app.common.PermissionStatus
import app.common.ReceiverRegistrar
import app.common.SdkVersion
import common.SingleValue
import common.StreamDefaults
import common.SubscriptionBag
import app.common.ValueSubject
import app.common.WifiConnectionStatus
import app.common.WifiMonitor

/**
 * BaseUseCase drives the lifecycle: onStarted wires up the inputs and onStopped tears them down.
 */
class ObserveSafeWifiNotificationUseCase (
    private val observationSource: ObservationSource,
    private val notificationSink: NotificationSink,
    private val intentFactory: IntentFactory,
    private val context: Context,
    private val wifiMonitor: WifiMonitor,
    private val featureFlags: FeatureFlags,
    private val permissionProvider: PermissionProvider
) : BaseUseCase<Unit>() {

    /**
     * Created on first use. startNotifications clears it before adding, so it holds at most the
     * one status subscription, and handleFlag and onStopped clear it as well.
     */
    private val subjectHolder: Lazy<SubscriptionBag> =
        lazy { SubscriptionBag() }

    /**
     * Receives values from observationSource.statuses(). True starts the status subscription;
     * false cancels both notifications, drops any receiver and ends the subscription.
     */
    private val booleanSubject: ValueSubject<Boolean> =
        ValueSubject { enabled -> handleFlag(enabled) }

    /**
     * Passed to wifiMonitor in onStarted. Each list it delivers restarts the status subscription,
     * but only when permission is currently granted.
     */
    private val itemsSubject: ValueSubject<List<NotificationItem>> =
        ValueSubject { notificationItems -> onItems(notificationItems) }

    /**
     * Only showReceiverNotification sets it, and unregisterReceiver resets it to null, so each
     * registered receiver is unregistered at most once.
     */
    private var notificationReceiver: SafeWiFiNotificationReceiver? = null

    companion object {
        private const val WIFI_NOTIFICATION_ID = 40
        private const val VPN_ERROR_NOTIFICATION_ID = 43
        private const val REQUEST_CONFIRMATION_REQUEST_CODE = 1
        private const val EMPTY_ACTION = ""
    }

    /**
     * onStopped undoes the status-stream subscription by unsubscribing this same booleanSubject.
     */
    override fun onStarted(param: Unit) {
        observationSource.statuses().subscribe(booleanSubject)
        wifiMonitor.monitor(permissionProvider.status(), itemsSubject)
    }

    private fun subject(): SubscriptionBag {
        return subjectHolder.value
    }

    /**
     * Both handleFlag(true) and onItems call this, so repeated triggers rebuild the subscription
     * instead of stacking new ones.
     */
    private fun startNotifications() {
        val bag = subject()
        // One status subscription at a time: a new list of items replaces the previous one.
        bag.clear()
        val statuses: EventStream<WifiConnectionStatus> = observationSource.wifiConnectionStatuses()
        val keySelector: KeySelector<WifiConnectionStatus, WifiConnectionStatus> = Callbacks.identity()
        ObjectChecks.checkNotNull(keySelector, "keySelector is null")
        // Only passes a connection status on when it differs from the previous one
        val distinctStatuses = DistinctStream(statuses, keySelector, ObjectChecks.equalityComparer())
        // NotificationStatus is read when each status is mapped, so a settings change only takes
        // effect with the next distinct connection status or a rebuild.
        val toState: (WifiConnectionStatus) -> SingleValue<NotificationState> =
            { connectionStatus -> createWifiState(connectionStatus) }
        val states: EventStream<NotificationState> =
            distinctStatuses.mapToSingle({ connectionStatus -> toState(connectionStatus) }, StreamDefaults.bufferSize())
        val onState: (NotificationState) -> Unit = { notificationState -> handleState(notificationState) }
        // The subscription is stored in the bag so that clear() can end it later.
        bag.add(states.subscribe({ notificationState -> onState(notificationState) },
            Callbacks.ON_ERROR, Callbacks.ON_COMPLETE, Callbacks.onSubscribe()))
    }

    /**
     * The flag input is removed before the bag is cleared, so no later flag value can restart the
     * subscription; after that, any receiver is dropped.
     */
    override fun onStopped() {
        super.onStopped()
        observationSource.statuses().unsubscribe(booleanSubject)
        subject().clear()
        unregisterReceiver()
    }

    /**
     * Without GRANTED permission nothing changes, and a subscription started earlier keeps
     * running.
     */
    private fun onItems(notificationItems: List<NotificationItem>) {
        if(hasPermission()) {
            startNotifications()
        }
    }

    /**
     * Reads the provider's current value at call time, not the status stream that was handed to
     * the monitor.
     */
    private fun hasPermission(): Boolean {
        return permissionProvider.current().status == PermissionStatus.GRANTED
    }

    /**
     * Example: UNSAFE_WIFI with vpn true calls showNotification(true, false, true), which clears
     * both ids and posts WIFI_NOTIFICATION_ID marked unsafe, without confirmation. With vpn false,
     * only the clearing happens. When the flag is off, or the status is none of the six listed,
     * both ids get null but any receiver stays registered.
     */
    private fun handleState(notificationState: NotificationState) {
        if(notificationState.notificationStatus.flag) {
            when(notificationState.wifiConnectionStatus) {
                WifiConnectionStatus.UNSAFE_WIFI ->
                    showNotification(true, false, notificationState.notificationStatus.vpn)
                WifiConnectionStatus.UNSAFE_WIFI_VPN_AUTO_TURNED_ON ->
                    showNotification(true, true, notificationState.notificationStatus.vpn)
                WifiConnectionStatus.SAFE_WIFI -> {
                    if(notificationState.notificationStatus.safeWifiEnabled) {
                        showNotification(false, true, true)
                    } else {
                        cancelNotifications()
                    }
                }
                WifiConnectionStatus.OPEN_WIFI_VPN_UNAVAILABLE_OR_SETUP_PENDING -> {
                    showReceiverNotification(true,
                        false,
                        notificationState.notificationStatus.openWifiEnabled)
                }
                WifiConnectionStatus.OPEN_WIFI_VPN_AVAILABLE_AND_TURNED_OFF -> {
                    // When the flag reads true, this case posts nothing and cancels nothing, so
                    // earlier notifications stay as they are.
                    if(featureFlags.observeFlag().current() == false) {
                        showReceiverNotification(false,
                            false,
                            notificationState.notificationStatus.openWifiEnabled)
                    }
                }
                WifiConnectionStatus.OPEN_WIFI_VPN_AUTO_TURNED_ON -> {
                    showReceiverNotification(false,
                        true,
                        notificationState.notificationStatus.openWifiEnabled)
                }
                else -> {
                    // These are the same two null notify calls as cancelNotifications, but without
                    // unregisterReceiver.
                    notificationSink.notify(WIFI_NOTIFICATION_ID, null)
                    notificationSink.notify(VPN_ERROR_NOTIFICATION_ID, null)
                }
            }
        } else {
            notificationSink.notify(WIFI_NOTIFICATION_ID, null)
            notificationSink.notify(VPN_ERROR_NOTIFICATION_ID, null)
        }
    }

    /**
     * Whatever the arguments, both ids are reset and any receiver is unregistered first; only
     * vpnError true posts again.
     */
    private fun showNotification(isUnsafe: Boolean, requestConfirmation: Boolean, vpnError: Boolean) {
        cancelNotifications()
        if(vpnError) {
            notificationSink.notify(WIFI_NOTIFICATION_ID, intentFactory.create(), isUnsafe, requestConfirmation)
        }
    }

    private fun cancelNotifications() {
        notificationSink.notify(WIFI_NOTIFICATION_ID, null)
        notificationSink.notify(VPN_ERROR_NOTIFICATION_ID, null)
        unregisterReceiver()
    }

    /**
     * The finally block clears the field even when unregistering throws, as Android does with
     * IllegalArgumentException for a receiver that is not registered.
     */
    private fun unregisterReceiver() {
        notificationReceiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                e.message
            } catch (e: Exception) {
                e.message
            } finally {
                notificationReceiver = null
            }
        }
    }

    /**
     * Example: OPEN_WIFI_VPN_AUTO_TURNED_ON with openWifiEnabled true gives (false, true, true),
     * which posts the error id with no PendingIntent. OPEN_WIFI_VPN_AVAILABLE_AND_TURNED_OFF gives
     * (false, false, true), which takes the receiver branch.
     */
    private fun showReceiverNotification(isUnsafe: Boolean, requestConfirmation: Boolean, vpnError: Boolean) {
        cancelNotifications()
        if(vpnError) {
            if(isUnsafe || requestConfirmation) {
                notificationSink.notify(VPN_ERROR_NOTIFICATION_ID,
                    intentFactory.create(), isUnsafe, requestConfirmation)
            } else {
                unregisterReceiver()
                val action = EMPTY_ACTION
                val intent = Intent(action)
                intent.setPackage(context.packageName)
                // From Android 12 (S) on, a PendingIntent needs an explicit mutability flag, so
                // FLAG_IMMUTABLE is added there. FLAG_UPDATE_CURRENT refreshes an existing
                // PendingIntent that has a matching intent and request code.
                val flag: Int = if(SdkVersion.current() >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
                // A fixed request code with the same intent identifies one PendingIntent, so
                // repeated calls update that broadcast rather than create new ones.
                val reference: PendingIntent? = PendingIntent.getBroadcast(context, REQUEST_CONFIRMATION_REQUEST_CODE, intent, flag)
                // It is registered with a filter on the same action as the PendingIntent's intent,
                // so that broadcast matches it.
                val receiver = SafeWiFiNotificationReceiver()
                notificationReceiver = receiver
                // the receiver is not exported to other apps
                ReceiverRegistrar.register(context, receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
                notificationSink.notify(VPN_ERROR_NOTIFICATION_ID,
                    intentFactory.create(), isUnsafe, requestConfirmation, reference)
            }
        }
    }

    /**
     * Pairs the NotificationStatus read when a connection status arrives with that status.
     * Equality, and with it the pair's comparison, comes from both fields.
     */
    data class NotificationState(
        val notificationStatus: NotificationStatus,
        val wifiConnectionStatus: WifiConnectionStatus
    ) {
        override fun toString(): String =
            "NotificationState(notificationStatus=$notificationStatus, wifiConnectionStatus=$wifiConnectionStatus)"
    }

    /**
     * Disabling cancels both ids and any receiver before it ends the status subscription.
     */
    private fun handleFlag(enabled: Boolean) {
        if(enabled) {
            startNotifications()
            return
        }
        cancelNotifications()
        if(subject() != null)
            subject().clear()
    }

    /**
     * The state is wrapped in a ConstantSingle so that mapToSingle can treat each status as a
     * source with one value.
     */
    private fun createWifiState(connectionStatus: WifiConnectionStatus): SingleValue<NotificationState> {
        val state = NotificationState(intentFactory.notificationStatus(), connectionStatus)
        ObjectChecks.checkNotNull(state, "item is null")
        return ConstantSingle(state)
    }


    /**
     * As an inner class, onReceive can reach the use case's wifiMonitor; it calls trigger only
     * when the intent's action passes both checks.
     */
    inner class SafeWiFiNotificationReceiver  : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (!TextUtils.isEmpty(action) && action == EMPTY_ACTION) {
                wifiMonitor.trigger(Unit)
            }
        }
    }


}
