/*
 * Handles the rainbow command by prefixing each character of the player's words with & and a code
 * taken from a fixed seven-entry cycle. It passes the text to player.chat as that player's own
 * message.
 */
package me.prirafen.PowerMOTD.commands;

import me.prirafen.PowerMOTD.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class rainbow implements CommandExecutor {

    Main m;

    public rainbow(Main m) {
        this.m = m;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

        if (cmd.getName().equalsIgnoreCase("rainbow")) {
            if (args.length == 0) {
                // Empty input is rejected before the permission and player checks, so even a
                // console sender without rights sees the enter-message text.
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
            // Each entry is turned into entry % 15 + 1 in hex, so the cycle produces the codes 4,
            // 6, e, 2, 3, 5, d in that order.
            int[] colors = new int[] { 3, 5, 13, 1, 2, 4, 12 };
            int i = 0;
            String complete = "";
            for (String msgInfo : args) {
                for (char c : msgInfo.toCharArray()) {
                    // cycle through the fixed color list, one color per character
                    complete = complete + "&" + Integer.toString(colors[i] % 15 + 1, 16) + Character.toString(c);
                    // The index returns to 0 after the seventh character, so an eight-letter word
                    // gets code 4 again on its last letter. The index is not reset between words.
                    if (i < colors.length - 1) {
                        i++;
                    } else {
                        i = 0;
                    }
                }
                complete = complete + " ";
            }
            player.chat(complete);
            return true;
        }

        return false;
    }

}
