// Stand-in for the Bukkit API, which no registry here serves: only the members PowerMOTD and the stand-in server call.
package org.bukkit;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.CachedServerIcon;

/**
 * Declares only a subset of Bukkit's Server interface, so implementations need supply just these
 * members.
 */
public interface Server {
    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    BukkitScheduler getScheduler();

    PluginCommand getPluginCommand(String name);

    List<World> getWorlds();

    Collection<? extends Player> getOnlinePlayers();

    String getBukkitVersion();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    CommandSender getConsoleSender();

    Player getPlayer(String name);

    OfflinePlayer getOfflinePlayer(String name);

    boolean getOnlineMode();

    CachedServerIcon loadServerIcon(BufferedImage image) throws Exception;
}
