/*
 * Handles setpingmotd by joining the arguments into one message, saving it as motd.system and
 * reading it back from the config. It then expands placeholders for time, server version, colors,
 * line breaks, the stored lastJoined value, the sender's name and a banned or welcome note, and
 * sends the result to the sender.
 */
package me.prirafen.PowerMOTD.commands;

import me.prirafen.PowerMOTD.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class setpingmotd implements CommandExecutor {

    Main m;

    public setpingmotd(Main m) {
        this.m = m;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

        if (cmd.getName().equalsIgnoreCase("setpingmotd")) {
            if (!sender.hasPermission("motd.set")) {
                sender.sendMessage(m.pmPrefix + ChatColor.DARK_RED + m.messageNoPermission);
                return true;
            }
            if (args.length == 0) {
                sender.sendMessage(m.pmPrefix + ChatColor.DARK_RED + m.messageEnterMessage);
                return true;
            }
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < args.length; i++){
                builder.append(args[i] + " ");
            }
            String motd = builder.toString();

            // The text is saved first and then read back at motd.system, so the expansion below
            // works on the stored value.
            m.getConfig().set("motd.system", motd);
            m.saveConfig();

            String linefeed = System.getProperty("line.separator");
            String system = m.getConfig().getString("motd.system");
            // The lastJoined value comes from the config rather than from the server.
            String lastJoined = m.getConfig().getString("lastJoined");
            World world;
            if (sender instanceof Player) {
                world = ((Player) sender).getWorld();
            } else {
                // For the console, the first world in the server's world list supplies the time.
                world = m.getServer().getWorlds().get(0);
            }
            long time = world.getTime();
            // The clock works as in setmotd: time 6000 gives hour 14 and minute 0, shown as
            // "14:0".
            int hour = (int) (((time / 1000) + 8) % 24);
            int min = (int) (((time % 1000) * 60) / 1000);

            String plrState = "";

            // When no online player matches the sender's name, as with the console, the state text
            // stays empty. Otherwise it is the banned or the welcome message, depending on
            // isBanned.
            if (Bukkit.getPlayer(sender.getName()) != null) {
                if (Bukkit.getPlayer(sender.getName()).isBanned()) {
                    plrState = m.messageIsBanned;
                } else {
                    plrState = m.messageIsWelcome;
                }
            }

            // The placeholders act as regular expressions. Color markers are turned into § before
            // the newline and name substitutions, and the newline placeholder becomes the system
            // line separator.
            system = system.replaceAll(m.getConfig().getString("character.time"), hour + ":" + min)
                    .replaceAll(m.getConfig().getString("character.version"), m.getServer().getBukkitVersion())
                    .replaceAll(m.getConfig().getString("character.color"), "§")
                    .replaceAll(m.getConfig().getString("character.newLine"), linefeed)
                    .replaceAll(m.getConfig().getString("character.lastJoin"), lastJoined)
                    .replaceAll(m.getConfig().getString("character.player"), sender.getName())
                    .replaceAll(m.getConfig().getString("character.bannedOrWelcome"), plrState);

            // The echo starts the message on a new line after the prefix and resets the color
            // before the expanded text.
            sender.sendMessage(m.pmPrefix + ChatColor.DARK_GREEN + "MotD set to:\n" + ChatColor.RESET + system);
            return true;
        }

        return false;
    }

}
