// Stand-in for the Bukkit API, which no registry here serves: only the members PowerMOTD and the stand-in server call.
package org.bukkit.plugin;

public interface ServicesManager {
    /** The registered provider of a service, or null when none is registered. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
