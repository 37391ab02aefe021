/*
 * Builds the table that pairs each supported device service type with the discovery provider class
 * that finds such devices: AirPlay through Zeroconf, Cast through the Cast provider and FireTV
 * through the FireTV provider.
 */
package de.briritra.ard.beamsdk.config;

import de.briritra.ard.beamsdk.discovery.DiscoveryProvider;
import de.briritra.ard.beamsdk.discovery.provider.CastDiscoveryProvider;
import de.briritra.ard.beamsdk.discovery.provider.FireTVDiscoveryProvider;
import de.briritra.ard.beamsdk.discovery.provider.ZeroconfDiscoveryProvider;
import de.briritra.ard.beamsdk.service.AirPlayService;
import de.briritra.ard.beamsdk.service.CastService;
import de.briritra.ard.beamsdk.service.DeviceService;
import de.briritra.ard.beamsdk.service.FireTVService;

import java.util.HashMap;

public class PlatformConfiguration {
    public static HashMap<Class<? extends DeviceService>, Class<? extends DiscoveryProvider>> getDeviceServiceMap() {
        // A new map is built on every call, so a caller can change the one it gets without
        // affecting later calls.
        HashMap<Class<? extends DeviceService>, Class<? extends DiscoveryProvider>> deviceServiceMap = new HashMap<>();

        deviceServiceMap.put(AirPlayService.class, ZeroconfDiscoveryProvider.class);
        deviceServiceMap.put(CastService.class, CastDiscoveryProvider.class);
        deviceServiceMap.put(FireTVService.class, FireTVDiscoveryProvider.class);

        return deviceServiceMap;
    }
}
