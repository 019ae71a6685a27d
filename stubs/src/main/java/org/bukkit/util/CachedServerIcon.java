// Stand-in for the Bukkit API, which no registry here serves: only the members PowerMOTD and the stand-in server call.
package org.bukkit.util;

/**
 * A server-list icon the server has checked and prepared.
 */
public interface CachedServerIcon {
}
