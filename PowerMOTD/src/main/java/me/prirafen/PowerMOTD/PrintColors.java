/*
 * Sends a command sender a reference of the chat colour and format codes, but only if the sender
 * holds motd.colors. Each line shows a literal &-code followed by a label drawn in the matching
 * ChatColor, so each code appears next to its effect. The header, prefix and no-permission text
 * come from the Main instance passed in.
 */
package me.prirafen.PowerMOTD;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Prints the colour and format codes.
 */
public class PrintColors 
{
	/**
	 * Gives access to the chat prefix and to the localised no-permission text.
	 */
	public Main m;
	public PrintColors(Main m)
	{
		this.m = m;
	}
	
	public void printcolors(CommandSender sender)
	{
		// Only motd.colors is checked, since Main.hasPerms is not called, so here the
		// motd.chatcolor node does not grant access.
		if (!sender.hasPermission("motd.colors"))  // check if player has permission
		{
			sender.sendMessage(m.pmPrefix + ChatColor.DARK_RED + m.messageNoPermission ); // return a no permission message
		}else 
		{
	                sender.sendMessage(ChatColor.GOLD + "---------------- " + ChatColor.AQUA + ChatColor.BOLD
					+ "Power" + ChatColor.RESET + ChatColor.AQUA + " MOTD " + ChatColor.GOLD + " ----------------");
				    // Blank messages below split the list into dark colours, bright colours and
				    // formats.
				    sender.sendMessage("----- Colors -----");
				    sender.sendMessage("&1 - " + ChatColor.DARK_BLUE + "Dark Blue");
		    		sender.sendMessage("&2 - " + ChatColor.DARK_GREEN + "Dark Green");		
		    		sender.sendMessage("&3 - " + ChatColor.DARK_AQUA + "Dark Aqua");
		    		sender.sendMessage("&4 - " + ChatColor.DARK_RED + "Dark Red");
				    sender.sendMessage("&5 - " + ChatColor.DARK_PURPLE + "Dark Purple");
				    sender.sendMessage("&6 - " + ChatColor.GOLD + "Gold");
				    sender.sendMessage("&7 - " + ChatColor.GRAY + "Gray");
				    sender.sendMessage("&8 - " + ChatColor.DARK_GRAY + "Dark Gray");
				    sender.sendMessage("&9 - " + ChatColor.BLUE + "Blue");
				    sender.sendMessage("&0 - " + ChatColor.BLACK + "Black");
				    sender.sendMessage("");
				    sender.sendMessage("&a - " + ChatColor.GREEN + "Green");
				    sender.sendMessage("&b - " + ChatColor.AQUA + "Aqua");
				    sender.sendMessage("&c - " + ChatColor.RED + "Red");
				    sender.sendMessage("&d - " + ChatColor.LIGHT_PURPLE + "Pink");
				    sender.sendMessage("&e - " + ChatColor.YELLOW + "Yellow");
				    sender.sendMessage("&f - " + ChatColor.WHITE + "White");
				    sender.sendMessage("");
				    sender.sendMessage("----- Format -----");
				    // RESET comes after the scrambled word so that the (Magic) label stays
				    // readable.
				    sender.sendMessage("&k - " + ChatColor.MAGIC + "Magic" + ChatColor.RESET + " (Magic)");
				    sender.sendMessage("&l - " + ChatColor.BOLD + "Bold");
				    sender.sendMessage("&m - " + ChatColor.STRIKETHROUGH + "Striketrough");
				    sender.sendMessage("&n - " + ChatColor.UNDERLINE + "Underline");
				    sender.sendMessage("&o - " + ChatColor.ITALIC + "Italic");
				    sender.sendMessage("&r - " + ChatColor.RESET + "Reset");
		 }
	}
}
