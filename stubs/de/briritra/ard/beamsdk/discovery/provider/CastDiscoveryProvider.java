/*
 * Stand-in for the casting SDK's type of this name, which no registry serves. It only gives
 * PlatformConfiguration's service map the class hierarchy that the map's generics need.
 */
package de.briritra.ard.beamsdk.discovery.provider;

import de.briritra.ard.beamsdk.discovery.DiscoveryProvider;

public class CastDiscoveryProvider implements DiscoveryProvider {
}
