/*
 * Handles the flow command by rebuilding a player's words with a color marker before every
 * character, stepping through the hex codes 1 to f in order. The result goes out through
 * player.chat as if that player had typed it.
 */
package me.prirafen.PowerMOTD.commands;

import me.prirafen.PowerMOTD.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class flow implements CommandExecutor {

    /**
     * Plugin instance, read for the shared prefix and message texts and for the config that holds
     * the color marker.
     */
    Main m;

    public flow(Main m) {
        this.m = m;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

        if (cmd.getName().equalsIgnoreCase("flow")) {
            // Checks run in this order: missing text, then the motd.rainbow permission (the same
            // node the rainbow command checks), then whether the sender is a player.
            if (args.length == 0) {
                sender.sendMessage(m.pmPrefix + ChatColor.DARK_RED + m.messageEnterMessage);
                return true;
            }
            if (!sender.hasPermission("motd.rainbow")) {
                sender.sendMessage(m.pmPrefix + ChatColor.DARK_RED + m.messageNoPermission);
                return true;
            }
            if (!(sender instanceof Player)) {
                sender.sendMessage(m.pmPrefix + ChatColor.DARK_RED + m.messageNoPlayer);
                return true;
            }
            Player player = (Player)sender;
            // The counter runs across all words, so colors carry on after a space instead of
            // restarting. Taken mod 15 plus one and written in hex, i=0 gives 1, i=9 gives a, i=14
            // gives f and i=15 wraps back to 1.
            int i = 0;
            String complete = "";
            for (String msgInfo : args) {
                for (char c : msgInfo.toCharArray()) {
                    // color codes 1..f in sequence, one per character
                    complete = complete + m.getConfig().getString("character.color") + Integer.toString(i % 15 + 1, 16) + Character.toString(c);
                    i++;
                }
                // Spaces get no color code, and a space also follows the last word.
                complete = complete + " ";
            }
            player.chat(complete);
            return true;
        }

        return false;
    }

}
