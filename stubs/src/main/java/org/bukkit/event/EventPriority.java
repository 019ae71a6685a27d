// Stand-in for the Bukkit API, which no registry here serves: only the members PowerMOTD and the stand-in server call.
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGHEST
}
