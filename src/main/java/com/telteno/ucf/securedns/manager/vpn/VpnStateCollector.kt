package com.telteno.ucf.securedns.manager.vpn

/**
 * Collects the service's VPN tunnel states into a [VpnStateWriter].
 *
 * The collection never completes normally.
 */
internal class VpnStateCollector(private val service: LocalVpnService) {

    suspend fun collect() {
        LocalVpnService.controller(service)
            .tunnelStates()
            .collect(VpnStateWriter(service))
    }
}
