/*
 * On each join, sends the player a personal in-game message built from the motd.ingame template,
 * saves the player's name as lastJoined in the plugin config, and records the player in
 * playerData.yml. The balance text is worked out first and used as the last substitution. The
 * saved entries map the m.encrypt value of the address to the name, and the name to the UUID; the
 * ping listener reads the first mapping to greet a returning address by name.
 */
package me.prirafen.PowerMOTD.events;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;

import me.prirafen.PowerMOTD.Main;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;

public class OnPlayerJoin implements Listener {
	Main m;

	public OnPlayerJoin(Main m) {
		this.m = m;
	}

	/**
	 * Shared by every join on this listener, but each branch below overwrites it, so it only holds
	 * the current player's text while this handler runs.
	 */
	private String balance;

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onPlayerJoin(PlayerJoinEvent event) {
		if (event.getPlayer().getName().equalsIgnoreCase("examplemaker")) {
			event.getPlayer().sendMessage(ChatColor.BOLD+"-----This server uses PowerMotD-----");
		}
		String encrypt = m.encrypt(event.getPlayer().getAddress().getAddress()
				.getHostAddress());
		// Each failed check leaves a readable error text in balance, so the balance placeholder
		// always has a replacement string.
		if (m.getConfig().getBoolean("enabled.vault"))
			if (m.getServer().getPluginManager().getPlugin("Vault") != null) {
				RegisteredServiceProvider<Economy> rsp = m.getServer()
						.getServicesManager().getRegistration(Economy.class);
				if (rsp != null) {
					// Formats the double balance with %s, so 12.5 becomes "12.5".
					balance = String.format("%s", Main.econ.getBalance(event
							.getPlayer().getName()));
					if (balance == null)
						balance = "ERROR(null)";
				} else {
					balance = "ERROR(rsp null)";
				}
			} else {
				balance = "ERROR(vault not found)";
			}
		else
			balance = "'Vault Disabled!'";

		Player player = event.getPlayer();
		String linefeed = System.getProperty("line.separator");
		String motd = m.getConfig().getString("motd.ingame");

		if (m.getConfig().getBoolean("enabled.ingame")) {
			// Uses the first loaded world's tick time. For tick 18500, hour = (18 + 8) % 24 = 2
			// and min = 60 * 500 / 1000 = 30, giving "2:30". Minutes are not zero-padded, so tick
			// 6000 gives "14:0".
			World world = m.getServer().getWorlds().get(0);
			long time = world.getTime();
			int hour = (int) ((time / 1000 + 8) % 24);
			int min = (int) (60 * (time % 1000) / 1000);

			String playerList = "";
			String CanFly = "";
			// The first name is added without a separator, so the list has no leading comma.
			for (Player player1 : m.getServer().getOnlinePlayers()) {
				playerList = playerList.isEmpty() ? player1.getDisplayName() : playerList + ", " + player1.getDisplayName();
			}

			if (player.getAllowFlight()) {
				CanFly = m.messageCanFly;
			} else {
				CanFly = m.messageCannotFly;
			}
			// Each config placeholder is a regular expression, and $ or \ in a replacement but the
			// quoted online list is treated specially. Replacements run in this order, so a
			// placeholder contained in a later one, such as location inside locationX, is consumed
			// first. "§" is the section sign Minecraft uses to start a formatting code.
			motd = motd
					.replaceAll(m.getConfig().getString("character.color"), "§")
					.replaceAll(m.getConfig().getString("character.newLine"),
							linefeed)
					.replaceAll(m.getConfig().getString("character.player"),
							player.getName())
					.replaceAll(
							m.getConfig().getString("character.time"),
							hour+":"+min)
					.replaceAll(m.getConfig().getString("character.version"),
							m.getServer().getBukkitVersion())
					.replaceAll(m.getConfig().getString("character.online"),
							Matcher.quoteReplacement(playerList))
					.replaceAll(m.getConfig().getString("character.exp"),
							player.getExp() + "")
					.replaceAll(m.getConfig().getString("character.expLevel"),
							player.getLevel() + "")
					.replaceAll(
							m.getConfig().getString("character.location"),
							player.getLocation().getBlockX() + ", "
									+ player.getLocation().getBlockY() + ", "
									+ player.getLocation().getBlockZ())
					.replaceAll(
							m.getConfig().getString("character.locationX"),
							player.getLocation().getBlockX() + "")
					.replaceAll(
							m.getConfig().getString("character.locationY"),
							player.getLocation().getBlockY() + "")
					.replaceAll(
							m.getConfig().getString("character.locationZ"),
							player.getLocation().getBlockZ() + "")
					.replaceAll(
							m.getConfig().getString("character.canFly"),
							CanFly + "")
					.replaceAll(
							m.getConfig().getString("character.balance"),
							balance);
			player.sendMessage(motd);
			// Saving and then reloading writes lastJoined to config.yml, where the ping handler's
			// lastJoin placeholder reads it.
			m.getConfig().set("lastJoined", player.getName());
			m.saveConfig();
			m.reloadConfig();
		}

		if (m.getConfig().getBoolean("enabled.debug")) {
			Date date = new Date();

			// The time is derived from epoch milliseconds, so this clock is UTC, not server local
			// time. Each part is padded to two digits, so 9 seconds becomes "09".
			int sec = (int) (date.getTime() / 1000) % 60;
			int min = (int) ((date.getTime() / (60 * 1000)) % 60);
			int hour = (int) ((date.getTime() / (60 * 60 * 1000)) % 24);
			String secs = sec + "";
			String mins = min + "";
			String hours = hour + "";
			if (Integer.toString(sec).length() == 1)
				secs = "0" + sec;
			else
				secs = sec + "";
			if (Integer.toString(min).length() == 1)
				mins = "0" + min;
			else
				mins = min + "";
			if (Integer.toString(hour).length() == 1)
				hours = "0" + hour;
			else
				hours = hour + "";
			String time = hours + ":" + mins + ":" + secs;

			m.log.info("Player joined: " + player.getName() + " at: " + time);
		}

		// The file must already exist and load. If loading fails, the catch logs the stack trace
		// and nothing is written for this player.
		File playerDataFile = new File(m.getDataFolder() + File.separator
				+ "playerData" + ".yml");
		YamlConfiguration playerDataYaml = new YamlConfiguration();

		try {
			playerDataYaml.load(playerDataFile);
			// The key is the m.encrypt value of the address rather than the raw address, and
			// OnServerPing builds the same key to find this name.
			playerDataYaml.set("ip." + encrypt, event.getPlayer().getName());
			playerDataYaml.set(
					"uuid." + event.getPlayer().getName(),
					event.getPlayer().getUniqueId().toString());
			playerDataYaml.save(playerDataFile);
		} catch (Exception e1) {
			m.log.warning("---Start stacktrace(FileLoading | id:5) Please paste this stacktrace on the plugin page of Power MotD---");
			e1.printStackTrace();
			m.log.warning("---End stacktrace(FileLoading | id:5)--");
		}
	}
}
