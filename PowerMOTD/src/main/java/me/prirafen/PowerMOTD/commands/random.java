/*
 * Handles the random command by coloring each character of a player's words with & and a hex code
 * that moves forward by a random step per character. It then sends the text through player.chat.
 */
package me.prirafen.PowerMOTD.commands;

import java.util.Random;

import me.prirafen.PowerMOTD.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class random implements CommandExecutor {

    /**
     * A single generator is kept per executor and reused for every call.
     */
    Random gen = new Random();
    Main m;

    public random(Main m) {
        this.m = m;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

        if (cmd.getName().equalsIgnoreCase("random")) {
            if (args.length == 0) {
                sender.sendMessage(m.pmPrefix + ChatColor.DARK_RED + m.messageEnterMessage);
                return true;
            }
            if (!sender.hasPermission("motd.random")) {
                sender.sendMessage(m.pmPrefix + ChatColor.DARK_RED + m.messageNoPermission);
                return true;
            }
            if (!(sender instanceof Player)) {
                sender.sendMessage(m.pmPrefix + ChatColor.DARK_RED + m.messageNoPlayer);
                return true;
            }
            Player player = (Player)sender;
            // The starting value is 1 to 10, so the first character gets code 2 to b.
            int i = gen.nextInt(10) + 1;
            String complete = "";
            for (String msgInfo : args) {
                for (char c : msgInfo.toCharArray()) {
                    // advance the color code by a random step for each character
                    complete = complete + "&" + Integer.toString(i % 15 + 1, 16) + Character.toString(c);
                    // Each step is 1 to 10, never a multiple of 15, so two neighbouring characters
                    // never get the same code. For example, i=7 gives code 8, and a step of 9
                    // makes i=16, giving 16 % 15 + 1 = 2.
                    i += gen.nextInt(10) + 1;
                }
                complete = complete + " ";
            }
            player.chat(complete);
            return true;
        }

        return false;
    }

}
