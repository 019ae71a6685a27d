// Stand-in for the Bukkit API, which no registry here serves: only the members PowerMOTD and the stand-in server call.
package org.bukkit;

import java.awt.image.BufferedImage;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.util.CachedServerIcon;

/**
 * Static access to the one running server, which sets itself here when it starts.
 */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.getOfflinePlayer(name);
    }

    public static boolean getOnlineMode() {
        return server.getOnlineMode();
    }

    public static CachedServerIcon loadServerIcon(BufferedImage image) throws Exception {
        return server.loadServerIcon(image);
    }
}
