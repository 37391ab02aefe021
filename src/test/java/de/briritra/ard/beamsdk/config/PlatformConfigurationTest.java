/*
 * Checks that the device service map matches a three-entry mapping, from each service class to the
 * discovery provider class that finds it.
 */
package de.briritra.ard.beamsdk.config;

import static org.junit.Assert.assertEquals;

import de.briritra.ard.beamsdk.discovery.provider.CastDiscoveryProvider;
import de.briritra.ard.beamsdk.discovery.provider.FireTVDiscoveryProvider;
import de.briritra.ard.beamsdk.discovery.provider.ZeroconfDiscoveryProvider;
import de.briritra.ard.beamsdk.service.AirPlayService;
import de.briritra.ard.beamsdk.service.CastService;
import de.briritra.ard.beamsdk.service.FireTVService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PlatformConfigurationTest {
    @Test
    public void mapsEachServiceToItsDiscoveryProvider() {
        Map<Class<?>, Class<?>> expected = new HashMap<>();
        expected.put(AirPlayService.class, ZeroconfDiscoveryProvider.class);
        expected.put(CastService.class, CastDiscoveryProvider.class);
        expected.put(FireTVService.class, FireTVDiscoveryProvider.class);

        // Copying into a HashMap makes equality depend only on the entries and not on the map type
        // returned; any extra or missing service fails the test.
        assertEquals(expected, new HashMap<>(PlatformConfiguration.getDeviceServiceMap()));
    }
}
