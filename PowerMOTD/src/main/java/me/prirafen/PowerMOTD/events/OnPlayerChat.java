/*
 * Rewrites chat for permitted players: text after a "!random", "!rainbow" or "!flow" marker is
 * recolored per character, then configured prefix codes become real color codes. Each effect reads
 * the message left by the previous one. The coloring methods put a prefix and a hex digit from 1
 * to f before every character and add a trailing space, and the handler cuts the first three
 * characters of that output.
 */
package me.prirafen.PowerMOTD.events;

import java.util.Random;

import me.prirafen.PowerMOTD.Main;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class OnPlayerChat implements Listener
{
    /**
     * Shared by all randomColors calls; supplies both the start color and each step.
     */
    Random gen = new Random();
    Main plugin;
    
    public OnPlayerChat(Main instance)
    {
        this.plugin = instance;
    }
    
    /**
     * Starts at index 1 to 10 and steps 1 to 10 per character; since a step is never a multiple of
     * 15, neighbouring characters always get different digits. For example, 14 gives "f", and a
     * step of 3 gives 17, so 17 % 15 + 1 = 3.
     */
    public String randomColors(String msg)
    {
        String msgbuild = "";
        String[] messageParts = { msg };
        int colorIndex = gen.nextInt(10) + 1;
        for (String part : messageParts)
        {
            for (char c : part.toCharArray())
            {
                msgbuild = msgbuild + (plugin.getConfig().getString("character.color").charAt(0)) + Integer.toString(colorIndex % 15 + 1, 16) + Character.toString(c);
                colorIndex = colorIndex + gen.nextInt(10) + 1;
            }
            msgbuild = msgbuild + " ";
        }
        return msgbuild;
    }
    
    /**
     * The table maps through % 15 + 1 to 1, 4, 6, e, 2, 3, 5, d.
     */
    public String rainbowColors(String msg)
    {
        String msgbuild = "";
        int[] colors =
            { 0, 3, 5, 13, 1, 2, 4, 12 };
        String[] messageParts = { msg };
        int color = 0;
        for (String part : messageParts)
        {
            for (char c : part.toCharArray())
            {
                msgbuild = msgbuild + (plugin.getConfig().getString("character.color").charAt(0)) + Integer.toString(colors[color] % 15 + 1, 16) + Character.toString(c);
                // After the first character the cycle restarts at index 1, skipping the leading 0
                if (color < colors.length - 1)
                {
                    color++;
                }
                else
                {
                    color = 1;
                }
            }
            msgbuild = msgbuild + " ";
        }
        return msgbuild;
    }
    
    /**
     * Digits run 1 through f and wrap, so the character at index 15 gets 1 again; the whole
     * "character.color" string is inserted, not only its first character.
     */
    public String flowColors(String msg)
    {
        String msgbuild = "";
        String[] messageParts = { msg };
        int colorIndex = 0;
        for (String part : messageParts)
        {
            for (char c : part.toCharArray())
            {
                msgbuild = msgbuild + (plugin.getConfig().getString("character.color")) + Integer.toString(colorIndex % 15 + 1, 16) + Character.toString(c);
                colorIndex++;
            }
            msgbuild = msgbuild + " ";
        }
        return msgbuild;
    }
    
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerChat(AsyncPlayerChatEvent event)
    {
        if (plugin.hasPerms(event.getPlayer(), "motd.random"))
        {
            String msg = event.getMessage();
            String finalMsg = "";
            String randMsg;
            // Only exactly two pieces trigger coloring: split drops trailing empties, so "hi
            // !random" stays unchanged, as does a message with two inner markers.
            String[] splited = msg.split("!random");
            if (splited.length == 2)
            {
                randMsg = randomColors(splited[1]);
                // Drops the first colored character with its prefix and digit, normally the space
                // after the marker: "a !random hi" becomes "a " plus colored "hi" and a space.
                finalMsg = splited[0] + randMsg.substring(3);
            }
            else
            {
                finalMsg = msg;
            }
            event.setMessage(finalMsg);
        }
        if (plugin.hasPerms(event.getPlayer(), "motd.rainbow"))
        {
            String msg = event.getMessage();
            String rainbowMsg;
            String finalMsg = "";
            String[] splited = msg.split("!rainbow");
            if (splited.length == 2)
            {
                rainbowMsg = rainbowColors(splited[1]);
                finalMsg = splited[0] + rainbowMsg.substring(3);
            }
            else
            {
                finalMsg = msg;
            }
            event.setMessage(finalMsg);
        }
        if (plugin.hasPerms(event.getPlayer(), "motd.flow"))
        {
            String msg = event.getMessage();
            String finalMsg = "";
            String flowMsg;
            String[] splited = msg.split("!flow");
            if (splited.length == 2)
            {
                flowMsg = flowColors(splited[1]);
                finalMsg = splited[0] + flowMsg.substring(3);
            }
            else
            {
                finalMsg = msg;
            }
            event.setMessage(finalMsg);
        }
        // Turns the prefix-digit pairs added above, and any typed ones, into section-sign codes.
        if (plugin.hasPerms(event.getPlayer(), "chatcolors.format"))
        {
            event.setMessage(chatColor(plugin.getConfig().getString("character.color").charAt(0), event.getMessage()));
        }
    }
    
    public static String chatColor(char altColorChar, String textToTranslate)
    {
        char[] chars = textToTranslate.toCharArray();
        // Stopping one short keeps chars[i + 1] in range; strings shorter than two characters come
        // back unchanged. With '&', "&Ahi" becomes "§ahi".
        for (int i = 0; i < chars.length - 1; i++)
        {
            if ((chars[i] == altColorChar) && ("0123456789AaBbCcDdEeFfKkNnRrLlMmOo".indexOf(chars[(i + 1)]) > -1))
            {
                chars[i] = '§';
                chars[(i + 1)] = Character.toLowerCase(chars[(i + 1)]);
            }
        }
        return new String(chars);
    }
}
