// Stand-in for the Bukkit API, which no registry here serves: only the members PowerMOTD and the stand-in server call.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer {
    String getDisplayName();

    InetSocketAddress getAddress();

    UUID getUniqueId();

    float getExp();

    int getLevel();

    Location getLocation();

    World getWorld();

    boolean getAllowFlight();

    boolean isOp();

    void chat(String message);
}
