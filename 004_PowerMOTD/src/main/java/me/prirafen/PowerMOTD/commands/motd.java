/*
 * Handles the motd command and its subcommands by reading the plugin's config through the Main
 * instance and replying to the sender. Each call first loads two YAML files and fills the shared
 * balance field, then an args check sends no-argument calls to the MOTD display. Later independent
 * if-blocks match args[0] against help, reload, resetConfig, cancelConfig, colors, array,
 * viewarray, addarray and delarray. The resetConfig subcommand sets the plugin's resetConfig flag
 * and schedules a delayed task that reads the flag again when it fires, so cancelConfig only has
 * effect if it runs within that delay.
 */
package me.prirafen.PowerMOTD.commands;

import java.io.File;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import me.prirafen.PowerMOTD.Main;
import me.prirafen.PowerMOTD.PrintColors;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Command executor holding the plugin instance and a PrintColors helper built from that same
 * instance.
 */
public class motd implements CommandExecutor
{

	/**
	 * Plugin instance that supplies the config, the message and help texts, the prefix, the
	 * descriptor, the list shown by viewarray and the resetConfig flag.
	 */
	Main m;
	/**
	 * Recomputed at the start of every motd call and read only by the no-argument display; as a
	 * field it keeps the last value between calls.
	 */
	private String balance;

	/**
	 * The printcolors field is final and declared at the end of the class, so this constructor is
	 * the one place that assigns it.
	 */
	public motd(Main m)
	{
		this.m = m;
		this.printcolors = new PrintColors(m);
	}

	/**
	 * The deprecation suppression covers calls in this method such as the name-based
	 * Economy.getBalance.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		File configFile = new File(m.getDataFolder() + File.separator + "config" + ".yml");
		File languageFile = new File(m.getDataFolder() + File.separator + "language" + ".yml");
		YamlConfiguration configYaml = new YamlConfiguration();
		YamlConfiguration languageYaml = new YamlConfiguration();
		// A failed load only prints a stack trace, and the command goes on using m.getConfig()
		// either way.
		try
		{
			configYaml.load(configFile);
			languageYaml.load(languageFile);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		String prefix = m.pmPrefix;
		// Null for the console, which gets blanks for the player-only placeholders.
		Player player = (sender instanceof Player) ? (Player) sender : null;
		// Only the motd command name is handled; any other name goes straight to the final return
		// false.
		if (cmd.getName().equalsIgnoreCase("motd"))
		{

			// Three checks in order: the enabled.vault setting, the Vault plugin being loaded, and
			// an Economy registration existing. The first check that fails leaves a fixed marker
			// text in balance instead of a number.
			if (m.getConfig().getBoolean("enabled.vault"))
			{
				if (m.getServer().getPluginManager().getPlugin("Vault") != null)
				{
					RegisteredServiceProvider<Economy> rsp = m.getServer().getServicesManager().getRegistration(Economy.class);
					if (rsp != null)
					{
						// The registration is only checked for presence; the balance itself comes
						// from the static Main.econ, looked up by sender name and formatted with
						// %s, so 12.5 becomes "12.5".
						balance = String.format("%s", Main.econ.getBalance(sender.getName()));
						if (balance == null)
						{
							balance = "ERROR(balance = null)";
						}
					}
					else
					{
						balance = "ERROR(rsp = null)";
					}
				}
				else
				{
					balance = "'Vault not detected!'";
				}
			}
			else
			{
				balance = "'Vault Disabled!'";
			}

			// Both no-argument branches return, so every later branch runs with at least one
			// argument and args[0] always exists there.
			if (!sender.hasPermission("motd.see") && args.length == 0)
			{
				sender.sendMessage(prefix + ChatColor.DARK_RED + m.messageNoPermission);
				return true;
			}
			else if (sender.hasPermission("motd.see") && args.length == 0)
			{
				final String linefeed = System.getProperty("line.separator");
				String motd = m.getConfig().getString("motd.ingame");
				String system = m.getConfig().getString("motd.system");

				// Players get their own world's time; the console falls back to the first world in
				// the server's list.
				World world = (player != null
					? player.getWorld() : m.getServer().getWorlds().get(0));
				long time = world.getTime();
				// The hour is whole thousands of ticks plus 8, wrapped at 24, and the minute is
				// the remainder scaled to 60. Tick 6000 gives 14 and 0, shown as "14:0"; tick
				// 18500 gives 26 % 24 = 2 and 30, shown as "2:30". Minutes are not zero-padded.
				int hour = (int) ((time / 1000 + 8) % 24);
				int min = (int) (60 * (time % 1000) / 1000);
				String players = "";
				// Builds a comma-separated list of display names, such as "A, B, C"; with no one
				// online it stays empty.
				for (Iterator<? extends Player> player2 = m.getServer().getOnlinePlayers().iterator(); player2.hasNext(); )
				{
					Player all = (Player) player2.next();
					players = players.isEmpty() ? all.getDisplayName() : players + ", " + all.getDisplayName();
				}
				// The console always gets the cannot-fly text, because player is null for it.
				String CanFly = "";
                if (player != null && player.getAllowFlight())
				{
				    CanFly = m.messageCanFly;
				}
				else
				{
				    CanFly = m.messageCannotFly;
				}

				// Every key is read from config and passed to replaceAll, so the key is a regular
				// expression. "$" and "\" in the replacement text, but for the quoted online
				// list, are special too. Color codes are replaced first, so later substitutions
				// are inserted as they are.
				motd = motd.replaceAll(m.getConfig().getString("character.color"), "§");
				motd = motd.replaceAll(m.getConfig().getString("character.newLine"), linefeed);
				motd = motd.replaceAll(m.getConfig().getString("character.player"), sender.getName());
				motd = motd.replaceAll(m.getConfig().getString("character.time"), hour + ":" + min);
				motd = motd.replaceAll(m.getConfig().getString("character.version"), m.getServer().getBukkitVersion());
				motd = motd.replaceAll(m.getConfig().getString("character.online"), Matcher.quoteReplacement(players));
				motd = motd.replaceAll(m.getConfig().getString("character.exp"), player == null ? "" : player.getExp() + "");
				motd = motd.replaceAll(m.getConfig().getString("character.expLevel"), player == null ? "" : player.getLevel() + "");
				motd = motd.replaceAll(m.getConfig().getString("character.location"), player == null ? "" : player.getLocation().getBlockX() + ", " + player.getLocation().getBlockY() + ", " + player.getLocation().getBlockZ());
				motd = motd.replaceAll(m.getConfig().getString("character.locationX"), player == null ? "" : player.getLocation().getBlockX() + "");
				motd = motd.replaceAll(m.getConfig().getString("character.locationY"), player == null ? "" : player.getLocation().getBlockY() + "");
				motd = motd.replaceAll(m.getConfig().getString("character.locationZ"), player == null ? "" : player.getLocation().getBlockZ() + "");
				motd = motd.replaceAll(m.getConfig().getString("character.canFly"), CanFly + "");
				motd = motd.replaceAll(m.getConfig().getString("character.balance"), balance + "");
				// The player key is substituted a second time here, so a player key carried in by
				// any value inserted after the first pass is replaced as well.
				motd = motd.replaceAll(m.getConfig().getString("character.player"), sender.getName());

				// The system MOTD gets a smaller set of keys: color, time, version, newline, last
				// join and player. The newline key is applied after version here, and lastJoined
				// is read from the config.
				system = system.replaceAll(m.getConfig().getString("character.color"), "§");
				system = system.replaceAll(m.getConfig().getString("character.time"), hour + ":" + min);
				system = system.replaceAll(m.getConfig().getString("character.version"), m.getServer().getBukkitVersion());
				system = system.replaceAll(m.getConfig().getString("character.newLine"), linefeed);
				system = system.replaceAll(m.getConfig().getString("character.lastJoin"), m.getConfig().getString("lastJoined"));
				system = system.replaceAll(m.getConfig().getString("character.player"), sender.getName());

				// Five messages in order: header, labelled in-game MOTD, divider, labelled system
				// MOTD, divider. Each label ends with "\n", so the text starts on its own line.
				sender.sendMessage(ChatColor.GOLD + "--------------------" + " " + ChatColor.AQUA + ChatColor.BOLD + "Power " + ChatColor.RESET + ChatColor.AQUA + " MOTD" + ChatColor.GOLD + " " + "--------------------");
				sender.sendMessage(ChatColor.DARK_AQUA + m.messageIngame + ":" + "\n" + ChatColor.RESET + motd);
				sender.sendMessage(ChatColor.GOLD + "-----------------------------------------------------");
				sender.sendMessage(ChatColor.DARK_AQUA + m.messageSystem + ":" + "\n" + ChatColor.RESET + system);

				sender.sendMessage(ChatColor.GOLD + "-----------------------------------------------------");

				return true;
			}
			else if (cmd.getName().equalsIgnoreCase("motd") && args[0].equalsIgnoreCase("help"))
			{
                // Without motd.help, the no-permission text is sent only when "help" is the sole
                // argument; with extra arguments nothing is sent.
                if (!sender.hasPermission("motd.help"))
				{
				   if (args.length == 1)
                    {
                        sender.sendMessage(prefix + ChatColor.DARK_RED + m.messageNoPermission);
                    }
				}
				else
				{
				    String version = m.pdf.getVersion();
                    sender.sendMessage(ChatColor.GOLD + "----------------"  + " " +ChatColor.AQUA + ChatColor.BOLD + "Power" + ChatColor.RESET + ChatColor.AQUA + " MOTD " 
                    + version + ChatColor.GOLD + " " + "----------------");
                    sender.sendMessage(ChatColor.AQUA + m.messageHoverHelp);
                    sender.sendMessage(ChatColor.AQUA + m.messageClickHelp);

                	// Tellraw json base.
					String tellrawBase1 = " {\"text\":\"\",\"extra\":[{\"text\":\"";
					// Each help line is shown in green italics; clicking puts the command into the
					// chat box (suggest_command) and hovering shows the help text from Main.
					String tellrawBase2 = "\",\"color\":\"green\",\"italic\":\"true\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"";
					String tellrawBase3 = "\"},\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"";
					
					String commandLabelMotd = "/motd";
					String commandLabelMotdHelp= "/motd help";
					String commandLabelMotdReload = "/motd reload";

					// Each entry has the form "tellraw <sender name> {json}", with the shown text
					// and the suggested command both set to the same label, and the help text
					// closing the hover value.
					String motdInfo = "tellraw " + sender.getName() + tellrawBase1 + commandLabelMotd + tellrawBase2 + commandLabelMotd + tellrawBase3 + m.helpMotd + "\"}}]}";
					String motdHelpInfo = "tellraw " + sender.getName() + tellrawBase1 + commandLabelMotdHelp + tellrawBase2 + commandLabelMotdHelp + tellrawBase3 + m.helpMotdHelp + "\"}}]}";
					String motdReloadInfo = "tellraw " + sender.getName() + tellrawBase1 + commandLabelMotdReload + tellrawBase2 + commandLabelMotdReload + tellrawBase3 + m.helpMotdReload + "\"}}]}";

	    			// For commands that take an argument, the shown text includes a placeholder
	    			// such as "<Msg>", while the suggested command ends with a space so the player
	    			// can type straight after it.
	    			String motdResetConfig = "tellraw " + sender.getName() + tellrawBase1 + "/motd resetConfig" + tellrawBase2 + "/motd resetConfig " + tellrawBase3 + m.helpResetConfig + "\"}}]}";
	    			String motdCancelResetConfig = "tellraw " + sender.getName() + tellrawBase1 + "/motd cancelConfig" + tellrawBase2 + "/motd cancelConfig " + tellrawBase3 + m.helpCancelConfig + "\"}}]}";
	    			String motdColorsInfo = "tellraw " + sender.getName() + tellrawBase1 + "/motd colors" + tellrawBase2 + "/motd colors" + tellrawBase3 + m.helpMotdColors + "\"}}]}";
	    			String toggleArrayInfo = "tellraw " + sender.getName() + tellrawBase1 + "/motd array" + tellrawBase2 + "/motd array" + tellrawBase3 + m.helpToggleArray + "\"}}]}";
	    			String viewArrayInfo = "tellraw " + sender.getName() + tellrawBase1 + "/motd viewarray" + tellrawBase2 + "/motd viewarray" + tellrawBase3 + m.helpViewArray + "\"}}]}";
	    			String addArrayInfo = "tellraw " + sender.getName() + tellrawBase1 + "/motd addarray <Msg>" + tellrawBase2 + "/motd addarray " + tellrawBase3 + m.helpAddArray + "\"}}]}";
	    			String delArrayInfo = "tellraw " + sender.getName() + tellrawBase1 + "/motd delarray <Msg>" + tellrawBase2 + "/motd delarray " + tellrawBase3 + m.helpDelArray + "\"}}]}";
	    			String setMotdInfo = "tellraw " + sender.getName() + tellrawBase1 + "/setmotd <Msg>" + tellrawBase2 + "/setmotd " + tellrawBase3 + m.helpSetMotd + "\"}}]}";
	    			String setPingMotdInfo = "tellraw " + sender.getName() + tellrawBase1 + "/setpingmotd <Msg>" + tellrawBase2 + "/setpingmotd " + tellrawBase3 + m.helpSetPingMotd + "\"}}]}";
	    			String rainbowInfo = "tellraw " + sender.getName() + tellrawBase1 + "/rainbow <Msg>" + tellrawBase2 + "/rainbow " + tellrawBase3 + m.helpRainbow + "\"}}]}";
	    			String randomInfo = "tellraw " + sender.getName() + tellrawBase1 + "/random <Msg>" + tellrawBase2 + "/random " + tellrawBase3 + m.helpRandom + "\"}}]}";

	    			// All lines are run as the console, so only the console's permissions apply to
	    			// tellraw. Each one targets the sender by name.
	    			m.getServer().dispatchCommand(m.getServer().getConsoleSender(), motdInfo);
	    			m.getServer().dispatchCommand(m.getServer().getConsoleSender(), motdHelpInfo);
	    			m.getServer().dispatchCommand(m.getServer().getConsoleSender(), motdReloadInfo);
	    			m.getServer().dispatchCommand(m.getServer().getConsoleSender(), motdResetConfig);
					m.getServer().dispatchCommand(m.getServer().getConsoleSender(), motdCancelResetConfig);
	    			m.getServer().dispatchCommand(m.getServer().getConsoleSender(), motdColorsInfo);
	    			m.getServer().dispatchCommand(m.getServer().getConsoleSender(), toggleArrayInfo);
	    			m.getServer().dispatchCommand(m.getServer().getConsoleSender(), viewArrayInfo);
	    			m.getServer().dispatchCommand(m.getServer().getConsoleSender(), addArrayInfo);
	    			m.getServer().dispatchCommand(m.getServer().getConsoleSender(), delArrayInfo);
	    			m.getServer().dispatchCommand(m.getServer().getConsoleSender(), setMotdInfo);
					m.getServer().dispatchCommand(m.getServer().getConsoleSender(), setPingMotdInfo);
	    			m.getServer().dispatchCommand(m.getServer().getConsoleSender(), rainbowInfo);
	    			m.getServer().dispatchCommand(m.getServer().getConsoleSender(), randomInfo);


					sender.sendMessage(ChatColor.GOLD + "---------------------------------------------");


				} 
            }
			// Reload reads the config from disk before saving it, so edits made to the file are
			// kept; saving first would write the old in-memory values over them. The plugin found
			// under its own descriptor name is then disabled and enabled again.
			if (!sender.hasPermission("motd.reload") && args.length == 1 && args[0].equalsIgnoreCase("reload"))
			{
				sender.sendMessage(prefix + ChatColor.DARK_RED + m.messageNoPermission);

			}
			else if (sender.hasPermission("motd.reload") && args.length == 1 && args[0].equalsIgnoreCase("reload"))
			{
				String version = m.pdf.getVersion();
				sender.sendMessage(prefix + ChatColor.DARK_GREEN + "Reloading Power MOTD " + version);
				sender.sendMessage(prefix + ChatColor.DARK_GREEN + "Reloading Config.yml");
				m.reloadConfig();
				m.saveConfig();
				sender.sendMessage(prefix + ChatColor.DARK_GREEN + "Config.yml reloaded!");
				PluginManager plg = Bukkit.getPluginManager();
				Plugin plugin = plg.getPlugin(m.pdf.getName());
				plg.disablePlugin(plugin);
				plg.enablePlugin(plugin);

				sender.sendMessage(m.pmPrefix + ChatColor.DARK_GREEN + "Power MOTD Reloaded!");
			}

			// Sets the shared flag, sends a dark red warning that runs /motd cancelConfig when
			// clicked (run_command rather than suggest_command), and then schedules the delayed
			// reset.
			if(!sender.hasPermission("motd.resetConfig") && args.length == 1 && args[0].equalsIgnoreCase("resetConfig"))
			{
				sender.sendMessage(prefix + ChatColor.DARK_RED + m.messageNoPermission);
			}
			else if(sender.hasPermission("motd.resetConfig") && args.length == 1 && args[0].equalsIgnoreCase("resetConfig"))
			{
				m.resetConfig = true;
    			
    			// Tellraw json base.
				String tellrawBase1 = " {\"text\":\"\",\"extra\":[{\"text\":\"";
				String tellrawBase2 = "\",\"color\":\"dark_red\",\"italic\":\"true\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"";
				String tellrawBase3 = "\"},\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"";
				
				String tellrawMsg = "WARNING: reset config has been called, config resets in 30 seconds. Click this message to cancel!";
				String cancelCommand = "/motd cancelConfig";
				String hoverMsg = "Click this message to cancel!";

				String msg = "tellraw " + sender.getName() + tellrawBase1 + tellrawMsg + tellrawBase2 + cancelCommand + tellrawBase3 + hoverMsg + "\"}}]}";

				m.getServer().dispatchCommand(m.getServer().getConsoleSender(), msg);
				resetConfigDelay(sender);
			}

			// Cancelling uses the same motd.resetConfig permission. The flag is one value for the
			// whole plugin, so any cancel stops every pending reset. A reset, then a cancel, then
			// another reset within the delay leaves the flag true for both scheduled tasks.
			if(!sender.hasPermission("motd.resetConfig") && args.length == 1 && args[0].equalsIgnoreCase("cancelConfig"))
			{
				sender.sendMessage(prefix + ChatColor.DARK_RED + m.messageNoPermission);
			}
			else if(sender.hasPermission("motd.resetConfig") && args.length == 1 && args[0].equalsIgnoreCase("cancelConfig"))
			{
				m.resetConfig = false;
				sender.sendMessage(prefix + ChatColor.DARK_AQUA + " INFO: reset config has been canceled.");
			}

			// The console is always allowed; players need motd.colors. A refusal returns false,
			// and success returns true.
			if (args[0].equalsIgnoreCase("colors"))
			{
				if (!(sender instanceof Player) || (sender.hasPermission("motd.colors")))
				{
					printcolors.printcolors(sender);
				}
				else
				{
					sender.sendMessage(prefix + ChatColor.DARK_RED + m.messageNoPermission);
					return false;
				}
				return true;
			}
			/*
			 * toggle the system array list
			 */
			if (args[0].equalsIgnoreCase("array"))
			{
				if (!sender.hasPermission("motd.togglearray"))
				{
					sender.sendMessage(prefix + ChatColor.DARK_RED + m.messageNoPermission);
				}
				else
				{
					// Flips enabled.systemArrayList in the in-memory config only, and tells the
					// sender which state it now has.
					boolean array = m.getConfig().getBoolean("enabled.systemArrayList");
					if (array == false)
					{
						m.getConfig().set("enabled.systemArrayList", true);
						sender.sendMessage(m.messageArrayOn);
					}
					else if (array == true)
					{
						m.getConfig().set("enabled.systemArrayList", false);
						sender.sendMessage(m.messageArrayOff);
					}
				}
			}
			if (args[0].equalsIgnoreCase("viewarray"))
			{
				if (sender.hasPermission("motd.viewarray"))
				{
					// The page defaults to 1; a second argument that is not a number keeps it at
					// 1.
					int i = 1;
					try
					{
						if (args.length > 1)
						{
							i = Integer.parseInt(args[1]);
						}
					}
					catch (NumberFormatException e)
					{
					}
					sender.sendMessage(ChatColor.GOLD + "---Array List ---");
					World world = (player != null
						? player.getWorld() : m.getServer().getWorlds().get(0));
					long time = world.getTime();
					int hour = (int) ((time / 1000 + 8) % 24);
					int min = (int) (60 * (time % 1000) / 1000);
					// Page i covers zero-based indices (i-1)*10 through 10*i-1, so page 2 shows
					// 10..19. Indices below zero or past the end are skipped, so a short last page
					// is allowed and page 0 or below lists nothing.
					for (int ii = (i - 1) * 10; ii < 10 * i; ii++)
					{
						if (ii >= 0 && ii < m.list.size())
						{
							// The number shown is the zero-based position in m.list. Keys replaced
							// per entry are color, version, newline, last join, player and time;
							// the online-players key is not replaced here.
							sender.sendMessage(ChatColor.DARK_AQUA + "Message #" + ChatColor.DARK_GREEN + String.valueOf(ii) + ": " + ChatColor.RESET + m.list.get(ii).replaceAll(m.getConfig().getString("character.color"), "§").replaceAll(m.getConfig().getString("character.version"), m.getServer().getBukkitVersion()).replaceAll(m.getConfig().getString("character.newLine"), System.getProperty("line.separator")).replaceAll(m.getConfig().getString("character.lastJoin"), m.getConfig().getString("lastJoined")).replaceAll(m.getConfig().getString("character.player"), sender.getName()).replaceAll(m.getConfig().getString("character.time"), hour + ":" + min));
						}
					}
					// The page count is the truncated quotient of size - 1 plus one. 25 entries
					// give 2 + 1 = 3, 20 entries give 1 + 1 = 2 and none give 1.
					sender.sendMessage(ChatColor.GRAY + "Page [" + String.valueOf(i) + " of " + String.valueOf((int) Math.abs((double) (m.list.size() - 1) / 10.0) + 1) + "]");
				}
				else
				{
					sender.sendMessage(prefix + ChatColor.DARK_RED + m.messageNoPermission);
				}
			}
			/*
			 * add a string to the array list
			 */
			if (args[0].equalsIgnoreCase("addarray"))
			{
				if (!sender.hasPermission("motd.addarray"))
				{
					sender.sendMessage(prefix + ChatColor.DARK_RED + m.messageNoPermission);
					return true;
				} 
                else
				{

					// With no message words, the sender gets the enter-message text and nothing is
					// stored.
					if (args.length == 1)
					{
						sender.sendMessage(prefix + ChatColor.DARK_RED + m.messageEnterMessage);
						return true;
					}
					StringBuilder str = new StringBuilder();
					// Every word is followed by one space, so "/motd addarray hello world" stores
					// "hello world " with a trailing space.
					for (int j = 1; j < args.length; j++)
					{
						str.append(String.valueOf(args[j]) + " ");
					}
					String array = str.toString();
					// The raw text, with its keys still in place, is appended to ArrayMessages and
					// saved at once. Only the copy echoed to the sender below has its placeholders
					// filled in.
					List<String> arrayList = m.getConfig().getStringList("ArrayMessages");
					arrayList.add(array);
					m.getConfig().set("ArrayMessages", arrayList);
					m.saveConfig();

					final String linefeed = System.getProperty("line.separator");
					String lastJoined = m.getConfig().getString("lastJoined");
					World world = (player != null
						? player.getWorld() : m.getServer().getWorlds().get(0));
					long time = world.getTime();
					int hour = (int) ((time / 1000 + 8) % 24);
					int min = (int) (60 * (time % 1000) / 1000);
					String players = "";
					for (Iterator<? extends Player> player2 = m.getServer().getOnlinePlayers().iterator(); player2.hasNext(); )
					{
						Player all = (Player) player2.next();
						players = players.isEmpty() ? all.getDisplayName() : players + ", " + all.getDisplayName();
					}

					// The online, player, last-join and time keys are replaced before color,
					// version and newline.
					array = array.replaceAll(m.getConfig().getString("character.online"), Matcher.quoteReplacement(players));
					array = array.replaceAll(m.getConfig().getString("character.player"), sender.getName());
					array = array.replaceAll(m.getConfig().getString("character.lastJoin"), lastJoined);
					array = array.replaceAll(m.getConfig().getString("character.time"), hour + ":" + min);

					array = array.replaceAll(m.getConfig().getString("character.color"), "§");
					array = array.replaceAll(m.getConfig().getString("character.version"), m.getServer().getBukkitVersion());
					array = array.replaceAll(m.getConfig().getString("character.newLine"), linefeed);

					sender.sendMessage(prefix + ChatColor.GREEN + "Array added: " + ChatColor.RESET + array);

					// Same reload, save and plugin disable/enable sequence as the reload
					// subcommand, run after the new entry is already saved.
					m.reloadConfig();
					m.saveConfig();
					PluginManager plg = Bukkit.getPluginManager();
					Plugin plugin = plg.getPlugin(m.pdf.getName());
					plg.disablePlugin(plugin);
					plg.enablePlugin(plugin);
					return true;
				}
			}
			/*
			 * delete a string from the array list
			 */
			if (args[0].equalsIgnoreCase("delarray"))
			{
				if (!sender.hasPermission("motd.delarray"))
				{
					sender.sendMessage(prefix + ChatColor.DARK_RED + m.messageNoPermission);
					return true;
				}
				else
				{

					if (args.length == 1)
					{
						sender.sendMessage(prefix + ChatColor.DARK_RED + m.messageEnterMessage);
						return true;
					}
					// Only plain digit strings count as IDs; "-1" or "abc" fail the check, and the
					// branch returns true without any message.
					String regex = "[0-9]+";
					List<String> arrayList = m.getConfig().getStringList("ArrayMessages");
					if (args[1].matches(regex))
					{
						// The index must be below the list size. For a list of 3, IDs 0..2 are
						// valid. Compared as a BigInteger, so an ID past the int range is not found.
						if (new BigInteger(args[1]).compareTo(BigInteger.valueOf(arrayList.size())) < 0)
						{
							// The index is an int, so remove picks the List.remove(int) overload
							// and removes by position, not by matching text.
							String array = arrayList.get(Integer.parseInt(args[1]));
							arrayList.remove(Integer.parseInt(args[1]));
							m.getConfig().set("ArrayMessages", arrayList);
							m.saveConfig();

							final String linefeed = System.getProperty("line.separator");
							String lastJoined = m.getConfig().getString("lastJoined");
							World world = (player != null
								? player.getWorld() : m.getServer().getWorlds().get(0));
							long time = world.getTime();
							int hour = (int) ((time / 1000 + 8) % 24);
							int min = (int) (60 * (time % 1000) / 1000);
							String players = "";
							for (Iterator<? extends Player> player2 = m.getServer().getOnlinePlayers().iterator(); player2.hasNext(); )
							{
								Player all = (Player) player2.next();
								players = players.isEmpty() ? all.getDisplayName() : players + ", " + all.getDisplayName();
							}

							// The removed text is echoed with the same key order as addarray,
							// after the shortened list has been saved.
							array = array.replaceAll(m.getConfig().getString("character.online"), Matcher.quoteReplacement(players));
							array = array.replaceAll(m.getConfig().getString("character.player"), sender.getName());
							array = array.replaceAll(m.getConfig().getString("character.lastJoin"), lastJoined);
							array = array.replaceAll(m.getConfig().getString("character.time"), hour + ":" + min);

							array = array.replaceAll(m.getConfig().getString("character.color"), "§");
							array = array.replaceAll(m.getConfig().getString("character.version"), m.getServer().getBukkitVersion());
							array = array.replaceAll(m.getConfig().getString("character.newLine"), linefeed);

							sender.sendMessage(prefix + ChatColor.GREEN + "Array removed: " + ChatColor.RESET + array);

							m.reloadConfig();
							m.saveConfig();
							PluginManager plg = Bukkit.getPluginManager();
							Plugin plugin = plg.getPlugin(m.pdf.getName());
							plg.disablePlugin(plugin);
							plg.enablePlugin(plugin);
							return true;
						}
						else
						{
							// The ID is printed through BigInteger, so leading zeros are dropped:
							// "007" prints as "7".
							sender.sendMessage(prefix + ChatColor.RED + "Array ID# " + new BigInteger(args[1]) + " not found!");
						}
					}
					return true;
				}
			}
		}
		// Reached for other command names, for unknown subcommand words, and for subcommand
		// branches that do not return, such as help, reload, resetConfig, cancelConfig, array and
		// viewarray.
		return false;
	}

	/**
	 * Waits 600 ticks, which is 30 seconds at the standard 20 ticks per second. The flag is read
	 * when the task fires, not when it is scheduled.
	 */
	private void resetConfigDelay(final CommandSender sender)
	{
		// Sync scheduling runs run() on the main server thread, with the rest of the config use.
		m.getServer().getScheduler().scheduleSyncDelayedTask(m, new Runnable()
		{

			@Override
			public void run()
			{
				if(m.resetConfig)
				{
					// The file is deleted first because saveDefaultConfig writes the bundled
					// default only when config.yml is absent. reloadConfig then loads that new
					// file into memory.
					File configFile = new File(m.getDataFolder(), "config.yml");
	    				configFile.delete();
					m.saveDefaultConfig();
					m.reloadConfig();
	    				sender.sendMessage(ChatColor.DARK_AQUA + "Config restored to default!");
				}
			}
		}, 600L);
	}
	/**
	 * Assigned once in the constructor and used only by the colors subcommand.
	 */
	private final PrintColors printcolors;

}
