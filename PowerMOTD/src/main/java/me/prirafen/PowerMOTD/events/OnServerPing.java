/*
 * Answers each server-list ping by rewriting the description the client sees and, when enabled,
 * the icon. The pinging address is turned into a key with m.encrypt and looked up in
 * playerData.yml, which the join listener fills, so a known address is greeted by name and an
 * unknown one as "Guest". With enabled.systemArrayList on, a random entry of m.list is the
 * template; otherwise motd.system is used, with banned-or-welcome text and optional centering.
 * generateImage builds the icon from the looked-up name's skin.
 */
package me.prirafen.PowerMOTD.events;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Random;

import javax.imageio.ImageIO;

import me.prirafen.PowerMOTD.Main;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerListPingEvent;

public class OnServerPing implements Listener {

	Random gen = new Random();
	Main m;

	public OnServerPing(Main m) {
		this.m = m;
	}

	/**
	 * Records whether both YAML files loaded on the latest ping. It is set again on every ping and
	 * decides which icon path runs.
	 */
	private boolean plrData = false;

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onServerPing(ServerListPingEvent e) {

		File playerDataFile = new File(m.getDataFolder() + File.separator
				+ "playerData" + ".yml");
		File configFile = new File(m.getDataFolder() + File.separator
				+ "config" + ".yml");
		YamlConfiguration playerDataYaml = new YamlConfiguration();
		YamlConfiguration configYaml = new YamlConfiguration();
		
		try {
			playerDataYaml.load(playerDataFile);
			configYaml.load(configFile);

			plrData = true;
		} catch (Exception e1) {
			m.log.warning("---Start stacktrace(FileLoading | id:1) Please paste this stacktrace on the plugin page of Power MotD---");
			e1.printStackTrace();
			m.log.warning("---End stacktrace(FileLoading | id:1)--");
			plrData = false;
		}

		// If loading failed, playerDataYaml stays empty and this returns null, so the name falls
		// back to "Guest".
		String plr = playerDataYaml
				.getString("ip."
						+ m.encrypt(e.getAddress().getHostAddress()));
		String plrName = "Guest";
		if (plr == null) {
			plrName = "Guest";
		} else
			plrName = plr;

		String motd = m.getConfig().getString("motd.system");

		if (m.getConfig().getBoolean("enabled.system")) {
			if (!m.getConfig().getBoolean("enabled.systemArrayList")) {
				World world = m.getServer().getWorlds().get(0);
				long time = world.getTime();

				// This is the same tick-to-clock mapping as on join: tick 6000 gives hour (6 + 8)
				// % 24 = 14 and minute 0, shown as "14:0".
				int hour = (int) ((time / 1000 + 8) % 24);
				int min = (int) (60 * (time % 1000) / 1000);
				String linefeed = System.getProperty("line.separator");
				String plrState = "";

				// plrState stays empty unless the lookup returns a player. A banned name gets
				// messageIsBanned and any other name gets messageIsWelcome.
				if (Bukkit.getOfflinePlayer(plrName) != null)
					if (Bukkit.getOfflinePlayer(plrName).isBanned()) {
						plrState = m.messageIsBanned;
					} else {
						plrState = m.messageIsWelcome;
					}

				// The placeholders are regular expressions applied in this order. lastJoin takes
				// the name the join listener saved, and online is the player count from the ping
				// event, not a list of names.
				motd = motd
						.replaceAll(m.getConfig().getString("character.color"), "§")
						.replaceAll(m.getConfig().getString("character.time"),
								hour + ":" + min)
						.replaceAll(
								m.getConfig().getString("character.version"),
								m.getServer().getBukkitVersion())
						.replaceAll(
								m.getConfig().getString("character.newLine"),
								linefeed)
						.replaceAll(
								m.getConfig().getString("character.lastJoin"),
								m.getConfig().getString("lastJoined"))
						.replaceAll(
								m.getConfig().getString("character.online"),
								e.getNumPlayers() + "")
						.replaceAll(
								m.getConfig().getString("character.player"),
								plrName)
						.replaceAll(
								m.getConfig().getString(
										"character.bannedOrWelcome"),
								plrState + "");
				// The center marker is removed literally with replace. StringUtils.center then
				// pads with spaces on both sides to width 59, so a 49-character text gets 5 spaces
				// on each side, and text of 59 characters or more is left as is.
				if (motd.contains(m.getConfig()
						.getString("character.center"))) {
					motd = motd.replace(m.getConfig().getString(
							"character.center"), "");
					e.setMotd(StringUtils.center(motd, 59));
				} else {
					e.setMotd(motd);
				}
			} else if (m.getConfig().getBoolean("enabled.systemArrayList")) {
				String linefeed = System.getProperty("line.separator");
				World world = m.getServer().getWorlds().get(0);
				long time = world.getTime();
				int hour = (int) ((time / 1000 + 8) % 24);
				int min = (int) (60 * (time % 1000) / 1000);
				String lastJoined = m.getConfig().getString("lastJoined");
				// Picks a random index from 0 to size - 1, so each ping may show a different
				// entry. This path skips the bannedOrWelcome placeholder and centering.
				if (m.list.isEmpty() == false) {
					String arrayMotd = m.list.get(gen
							.nextInt(m.list.size()));

					arrayMotd = arrayMotd
							.replaceAll(m.getConfig().getString(
									"character.color"), "§")
							.replaceAll(
									m.getConfig().getString("character.time"),
									hour + ":" + min)
							.replaceAll(
									m.getConfig().getString(
											"character.version"), m
											.getServer().getBukkitVersion())
							.replaceAll(
									m.getConfig()
											.getString("character.newLine"),
									linefeed)
							.replaceAll(
									m.getConfig().getString("character.lastJoin"),
									lastJoined)
							.replaceAll(
									m.getConfig().getString("character.online"),
									e.getNumPlayers() + "")
							.replaceAll(
									m.getConfig().getString("character.player"),
									plrName);

					e.setMotd(arrayMotd);
				} else {
					// With an empty list, this falls back to motd.system with the same
					// substitutions used for a list entry.
					motd = motd
							.replaceAll(m.getConfig().getString("character.color"), "§")
							.replaceAll(m.getConfig().getString("character.time"),
									hour + ":" + min)
							.replaceAll(m.getConfig().getString("character.version"),
									m.getServer().getBukkitVersion())
							.replaceAll(m.getConfig().getString("character.newLine"), linefeed)
							.replaceAll(m.getConfig().getString("character.lastJoin"),
									m.getConfig().getString("lastJoined"))
							.replaceAll(m.getConfig().getString("character.online"),
									e.getNumPlayers() + "")
							.replaceAll(m.getConfig().getString("character.player"),
									plrName);

					e.setMotd(motd);
				}
			}
			if (m.getConfig().getBoolean("enabled.debug")) {
				Date date = new Date();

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

				m.log.info("received ping from: "
						+ e.getAddress().getHostAddress()
						+ " at: "
						+ time);
			}
			// Icons are only set in online mode with customServerIcon on. The looked-up name
			// chooses whose skin is shown, and "char" is used as the name when the address is
			// unknown or the files did not load.
			if (m.getConfig().getBoolean("enabled.customServerIcon")
					&& Bukkit.getOnlineMode())
				if (plrData)
					try {
						if (playerDataYaml.get("ip."
								+ m.encrypt(e.getAddress().getHostAddress())) != null) {
							Object plrObject = playerDataYaml
									.get("ip."
											+ m.encrypt(e.getAddress().getHostAddress()));
							String plrText = plrObject.toString();
							e.setServerIcon(Bukkit
									.loadServerIcon(generateImage(plrText)));
						} else {
							e.setServerIcon(Bukkit
									.loadServerIcon(generateImage("char")));
						}
					} catch (Exception e1) {
						// If building or loading the named icon throws, a second attempt is made
						// with "char", and any failure there is ignored.
						m.log.info("Error sending image to client(using previous one)");
						try {
							e.setServerIcon(Bukkit
									.loadServerIcon(generateImage("char")));
						} catch (Exception e2) {
						}
					}
				else
					try {
						e.setServerIcon(Bukkit
								.loadServerIcon(generateImage("char")));
					} catch (Exception e1) {
						m.log.warning("---Start stacktrace(ServerIcon | id:3) Please paste this stacktrace on the plugin page of Power MotD---");
						e1.printStackTrace();
						m.log.warning("---End stacktrace(ServerIcon | id:3)--");
					}
		}
	}

	/**
	 * Downloads skinUrl + name + ".png" and takes the 8x8 region at (8, 8) and the 8x8 region at
	 * (40, 8). It draws both onto one 64x64 image, the second over the first. Any failure, such as
	 * an unreachable URL or an image too small for those regions, is caught, logged in debug mode,
	 * and null is returned.
	 */
	public BufferedImage generateImage(String pName) {
		try {
			URL url = new URL(m.getConfig().getString("skinUrl")
					+ pName + ".png");
			BufferedImage image = ImageIO.read(url);
			// face and hat layer of the skin, scaled up to the icon size
			Image face = image.getSubimage(8, 8, 8, 8);
			Image hat = image.getSubimage(40, 8, 8, 8);
			BufferedImage finalImage = new BufferedImage(64, 64,
					BufferedImage.TYPE_INT_BGR);
			finalImage.getGraphics().drawImage(face, 0, 0, 64, 64, null);
			finalImage.getGraphics().drawImage(hat, 0, 0, 64, 64, null);
			if (m.getConfig().getBoolean("enabled.debug"))
				m.log.info("Succes sending image to client(" + pName + "): "
						+ m.getConfig().getString("skinUrl") + pName
						+ ".png");
			return finalImage;
		} catch (Exception E) {
			if (m.getConfig().getBoolean("enabled.debug"))
				m.log.info("Error sending image to client("
						+ pName
						+ "): "
						+ m.getConfig().getString("skinUrl")
						+ pName
						+ ".png (using previous one)");
			return null;
		}
	}
}
