/*
 * Turns & colour codes typed on a sign into Minecraft § codes as the sign is placed, checking each
 * code against the motd.signcolor permission.
 */
package me.prirafen.PowerMOTD.events;

import me.prirafen.PowerMOTD.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;

public class OnSignChange implements Listener
{
	Main m;
	
	public OnSignChange(Main m)
	{
		this.m = m;
	}
	
	private final String colorChar = "&";
	/**
	 * A code's position in this string is passed to checkPermissions, and position 0, the code
	 * "0", needs no permission.
	 */
	private final String PossColors = "0123456789abcdefklmnor";
	
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onSignChange(SignChangeEvent event)
	{
		Player player = event.getPlayer();
		
		for (int line = 0; line < 4; line++)
			if (!event.getLine(line).isEmpty())
			{
				// "&" is not a regex metacharacter, so this splits on each literal ampersand; the
				// limit -1 keeps the empty parts after a trailing "&".
				String[] splitLine = event.getLine(line).split(colorChar, -1);
				String newLine = splitLine[0];
				// A part after an & gets § only when it starts with a known code, the player may
				// use that code, and text follows the code. So "&cRed" becomes "§cRed", while "&c"
				// alone, "&x" or a trailing "&" keep the ampersand.
				for (int i = 1; i < splitLine.length; i++)
				{
					int col = -1;
					if (splitLine[i].length() != 0
							&& (col = PossColors.indexOf(splitLine[i].toLowerCase().charAt(0))) != -1
							&& checkPermissions(player, col)
							&& splitLine[i].length() > 1)
						newLine += "§";
					else
						newLine += "&";
					newLine += splitLine[i];
				}
				event.setLine(line, newLine);
			}
	}
	
	private boolean checkPermissions(Player player, int colour)
	{
		if (colour == 0 || player.hasPermission("motd.signcolor"))
			return true;
		return false;
	}
}
