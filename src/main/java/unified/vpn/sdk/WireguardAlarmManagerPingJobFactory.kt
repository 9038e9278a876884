/*
 * Builds the alarm-based WireGuard ping job by putting the credentials, config, tunnel and metrics
 * callback into one PingJobDependencies object.
 */
package unified.vpn.sdk

import android.content.Context
import app.common.MetricaCallback
import app.common.PingJob
import app.common.PingJobDependencies
import app.common.PingJobFactory
import app.common.WireguardTunnel

class WireguardAlarmManagerPingJobFactory : PingJobFactory() {

    override fun createPingJob(
        context: Context,
        tunnel: WireguardTunnel,
        credentialsResponse: CredentialsResponse,
        config: WireguardConnectConfig,
        metricaCallback: MetricaCallback
    ): PingJob {
        // The interval and timeout come unchanged from the connect config's pingInterval and
        // pingTimeout.
        return WireguardPingAlarmJob(
            context = context,
            jobDependencies = PingJobDependencies(
                credentialsResponse = credentialsResponse,
                config = config,
                tunnel = tunnel,
                metricaCallback = metricaCallback
            ),
            interval = config.pingInterval,
            timeout = config.pingTimeout
        )
    }
}
