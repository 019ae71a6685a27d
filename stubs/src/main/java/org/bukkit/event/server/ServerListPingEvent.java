// Stand-in for the Bukkit API, which no registry here serves: only the members PowerMOTD and the stand-in server call.
package org.bukkit.event.server;

import java.net.InetAddress;

import org.bukkit.util.CachedServerIcon;

/**
 * A server-list ping: the MOTD and icon set here are what the pinging client shows.
 */
public class ServerListPingEvent {
    private final InetAddress address;
    private final int numPlayers;
    private String motd;
    private CachedServerIcon icon;

    public ServerListPingEvent(InetAddress address, String motd, int numPlayers) {
        this.address = address;
        this.motd = motd;
        this.numPlayers = numPlayers;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getNumPlayers() {
        return numPlayers;
    }

    public String getMotd() {
        return motd;
    }

    public void setMotd(String motd) {
        this.motd = motd;
    }

    /** Read by the server to send the icon; null when no listener set one. */
    public CachedServerIcon getServerIcon() {
        return icon;
    }

    public void setServerIcon(CachedServerIcon icon) {
        this.icon = icon;
    }
}
