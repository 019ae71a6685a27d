/*
 * Handles setmotd by joining the arguments into one message, storing it as motd.ingame in the
 * plugin config and writing the config to disk. It then gathers live values, including world time,
 * online players, the sender's level, experience and block position, and substitutes them for the
 * configured placeholder strings. Finally it echoes the stored text back with & turned into §.
 */
package me.prirafen.PowerMOTD.commands;

import java.util.regex.Matcher;

import me.prirafen.PowerMOTD.Main;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class setmotd implements CommandExecutor {

    Main m;

    public setmotd(Main m) {
        this.m = m;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

        if (cmd.getName().equalsIgnoreCase("setmotd")) {
            // Here permission is checked before the argument count. Neither check requires a
            // player, so the console can also set the message.
            if (!sender.hasPermission("motd.set")) {
                sender.sendMessage(m.pmPrefix + ChatColor.DARK_RED + m.messageNoPermission);
                return true;
            }
            if (args.length == 0) {
                sender.sendMessage(m.pmPrefix + ChatColor.DARK_RED + m.messageEnterMessage);
                return true;
            }
            StringBuilder builder = new StringBuilder();
            // Each argument is followed by one space, so "Hello world" is stored as "Hello world "
            // with a trailing space.
            for(int i = 0; i < args.length; i++){
                builder.append(args[i] + " ");
            }
            String motd = builder.toString();

            // saveConfig runs right after set, so the new text persists even if nothing else
            // touches the config.
            m.getConfig().set("motd.ingame", motd);
            m.saveConfig();

            // Only & is converted here, and this is the string the confirmation shows, not the
            // placeholder-expanded one.
            String newmotd = motd.replaceAll("&", "§");
            String linefeed = System.getProperty("line.separator");
            // Null for the console, which gets blanks for the player-only placeholders.
            Player player = (sender instanceof Player) ? (Player) sender : null;
            World world;
            if (player != null) {
                world = player.getWorld();
            } else {
                // For the console, time is read from the first world in the server's world list.
                world = m.getServer().getWorlds().get(0);
            }
            long time = world.getTime();
            // Ticks are split into thousands for the hour, shifted by 8 and wrapped at 24; the
            // remainder is scaled to minutes. For example, time 1500 gives hour 9 and minute 30.
            // Minutes are not zero-padded, so time 1050 gives "9:3".
            int hour = (int) (((time / 1000) + 8) % 24);
            int min = (int) (((time % 1000) * 60) / 1000);

            String playerList = "";

            // Display names are joined with ", ", and the list stays empty when no one is online.
            for (Player plr: m.getServer().getOnlinePlayers()) {
                playerList = playerList.isEmpty() ? plr.getDisplayName() : playerList + ", " + plr.getDisplayName();
            }

            // Every configured placeholder is used as a regular expression. Only the player list
            // is escaped with quoteReplacement, so a $ or \ in the other inserted values is read
            // as replacement syntax.
            motd = motd.replaceAll(m.getConfig().getString("character.color"), "§")
                    .replaceAll(m.getConfig().getString("character.newLine"), linefeed)
                    .replaceAll(m.getConfig().getString("character.player"), sender.getName())
                    .replaceAll(m.getConfig().getString("character.time"), hour + ":" + min)
                    .replaceAll(m.getConfig().getString("character.version"), m.getServer().getBukkitVersion())
                    .replaceAll(m.getConfig().getString("character.online"), Matcher.quoteReplacement(playerList))
                    .replaceAll(m.getConfig().getString("character.exp"), player == null ? "" : player.getExp() + "")
                    .replaceAll(m.getConfig().getString("character.expLevel"), player == null ? "" : player.getLevel() + "")
                    .replaceAll(m.getConfig().getString("character.location"), player == null ? "" : player.getLocation().getBlockX() + ", " + player.getLocation().getBlockY() + ", " + player.getLocation().getBlockZ())
                    .replaceAll(m.getConfig().getString("character.locationX"), player == null ? "" : player.getLocation().getBlockX() + "")
                    .replaceAll(m.getConfig().getString("character.locationY"), player == null ? "" : player.getLocation().getBlockY() + "")
                    .replaceAll(m.getConfig().getString("character.locationZ"), player == null ? "" : player.getLocation().getBlockZ() + "");


            sender.sendMessage(m.pmPrefix + ChatColor.DARK_GREEN + "MotD set to: " + ChatColor.RESET + newmotd);
            return true;
        }

        return false;
    }

}
