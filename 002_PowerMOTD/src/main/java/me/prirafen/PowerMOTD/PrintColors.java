/*
 * Sends a command sender the list of & color and format codes, each label shown in its own color
 * or style, after checking the motd.colors permission. It uses the Main instance only for the
 * prefix and the no-permission text.
 */
package me.prirafen.PowerMOTD;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class PrintColors {
	public Main m;
	public PrintColors(Main instance){
		this.m = instance;
	}
	/**
	 * The permission is checked with hasPermission directly rather than through Main.hasPerms, so
	 * holding motd.chatcolor alone does not grant this list.
	 */
	public void printcolors(CommandSender sender) {
		if(!sender.hasPermission("motd.colors")) {
			sender.sendMessage(m.pmPrefix + ChatColor.DARK_RED + m.messageNoPermission);
		} else {
			sender.sendMessage("     ------------ 0-9 ------------");
			// Each code is written literally with & so it appears as text, while the ChatColor
			// placed before it supplies the color. The embedded newline puts &0 Black on a second
			// line.
			sender.sendMessage(ChatColor.DARK_BLUE + "&1 Dark Blue " 
			                   + ChatColor.DARK_GREEN + " &2 Dark Green " 
			                   + ChatColor.DARK_AQUA + " &3 Dark Aqua " 
			                   + ChatColor.DARK_RED + " &4 Dark Red " 
			                   + ChatColor.DARK_PURPLE + " &5 Dark Purple " 
			                   + ChatColor.GOLD + " &6 Gold " 
			                   + ChatColor.GRAY + " &7 Gray " 
			                   + ChatColor.DARK_GRAY + " &8 Dark Gray " 
			                   + ChatColor.BLUE + " &9 Blue " 
			                   + ChatColor.BLACK + "\n&0 Black");
			sender.sendMessage("");
			sender.sendMessage("     ------------ a-f ------------");
			sender.sendMessage(ChatColor.GREEN + "&a Green "
			                   + ChatColor.AQUA + " &b Aqua "
			                   + ChatColor.RED + " &c Red "
			                   + ChatColor.LIGHT_PURPLE + " &d Pink " 
			                   + ChatColor.YELLOW + " &e Yellow " 
			                   + ChatColor.WHITE + " &f White");
			sender.sendMessage("");
			sender.sendMessage("     --------- k-l-m-n-o ---------");
			// The RESET before each format code clears the previous style, so each label shows
			// only its own effect. WHITE then colors the final &r line.
			sender.sendMessage("&k" + ChatColor.MAGIC + " Magic"
								+ ChatColor.RESET + " &l" + ChatColor.BOLD + " Bold" 
								+ ChatColor.RESET + " &m " + ChatColor.STRIKETHROUGH + "Striketrough"
								+ ChatColor.RESET + " &n " + ChatColor.UNDERLINE + "Underline"
								+ ChatColor.RESET + " &o" + ChatColor.ITALIC + " Italic" 
								+ ChatColor.WHITE + "\n&r Reset");
		}
	}
}
