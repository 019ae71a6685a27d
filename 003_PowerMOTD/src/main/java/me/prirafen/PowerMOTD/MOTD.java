/*
 * Sets up a Bukkit server plugin that registers five command executors and four event listeners.
 * Each of them is given this instance so it can read the shared public fields: chat-colored
 * message and help strings, configured placeholder characters, the ArrayMessages list and an
 * optional Vault economy. On enable, missing data files are first copied from the bundled
 * language.yml, config.yml and playerData.yml. The YAML objects are then loaded, and the message
 * strings are overwritten from language.yml. saveAllFiles and loadAllFiles rely on onEnable having
 * already set the File fields and created the configurations, and encrypt and decrypt turn text
 * into hexadecimal character codes and back.
 */
package me.prirafen.PowerMOTD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.prirafen.PowerMOTD.commands.motd;
import me.prirafen.PowerMOTD.commands.rainbow;
import me.prirafen.PowerMOTD.commands.random;
import me.prirafen.PowerMOTD.commands.setmotd;
import me.prirafen.PowerMOTD.commands.setpingmotd;
import me.prirafen.PowerMOTD.events.OnPlayerChat;
import me.prirafen.PowerMOTD.events.OnPlayerJoin;
import me.prirafen.PowerMOTD.events.OnServerPing;
import me.prirafen.PowerMOTD.events.OnSignChange;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class MOTD extends JavaPlugin implements Listener {

	public MOTD plugin;

	/**
	 * Replaced in onEnable by the ArrayMessages string list, so this empty list is only the value
	 * seen before enabling.
	 */
	public List<String> list = new ArrayList<String>();

	/**
	 * Each file is set to a path in the data folder during onEnable and is null before that, so
	 * saveAllFiles and loadAllFiles must not run earlier.
	 */
	File languageFile;
	File configFile;
	File playerDataFile;

	/**
	 * These are separate from getConfig(): onEnable creates each one only when its file exists,
	 * and loadAllFiles fills it.
	 */
	FileConfiguration language;
	FileConfiguration config;
	FileConfiguration playerData;

	public PluginDescriptionFile pdf = this.getDescription();

	// Character Config
	public String charColor = getConfig().getString("character.color");
	/**
	 * Like charColor above, these placeholder strings are read from getConfig() while the plugin
	 * object is being constructed, before onEnable, and loadMessages does not reread them.
	 */
	public String charNewLine = getConfig().getString("character.newLine");
	public String charPlayer = getConfig().getString("character.player");
	public String charTime = getConfig().getString("character.time");
	public String charVersion = getConfig().getString("character.version");
	public String charOnline = getConfig().getString("character.online");

	// Messages || noPermission, enterMessage, noPlayer, canFly, cannotFly,
	// arrayOn, arrayOff
	public String messageNoPermission = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "You do not have permission to use this command!";
	/**
	 * These defaults pair a dark red prefix with aqua text. loadMessages replaces each one with
	 * the matching message key from language.yml, which yields null when that key is absent.
	 */
	public String messageEnterMessage = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "Enter a message!";
	public String messageNoPlayer = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "Must be a player to perform this command!";
	public String messageCanFly = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "can Fly";
	public String messageCannotFly = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "cannot Fly";
	public String messageArrayOn = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "Array list is on.";
	public String messageArrayOff = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "Array list is off.";
	public String messageIngame = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "InGame";
	public String messageSystem = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "System";
	//Help Page
	public String helpMotd = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "View the motd";
	/**
	 * Help defaults are replaced the same way from the message.helpMenu keys of language.yml.
	 */
	public String helpMotdHelp = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "Shows this page";
	public String helpMotdReload = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "Reload Power MotD";
	public String helpMotdColors = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "View the Color codes";
	public String helpToggleArray = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "Toggle the arrayList on/off";
	public String helpViewArray = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "view the arrayList";
	public String helpAddArray = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "add a message to the arrayList";
	public String helpDelArray = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "remove a message from the arrayList";
	public String helpSetMotd = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "set the inGame MotD";
	public String helpSetPingMotd = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "set the server list MotD";
	public String helpRainbow = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "Rainbow color text";
	public String helpRandom = ChatColor.DARK_RED + "[Power MOTD] " + ChatColor.AQUA + "Random color text";

	/**
	 * Stays null unless setupEconomy finds a registered Economy provider, so code reading it has
	 * to allow for null.
	 */
	public Economy econ = null;

	/**
	 * When enabled.vault is true and no plugin named Vault is loaded, this returns false at once.
	 * Otherwise it asks the services manager for an Economy registration, stores the provider in
	 * econ and reports whether one was found, so with enabled.vault false the lookup still runs.
	 */
	private boolean setupEconomy() {
		if (getConfig().getBoolean("enabled.vault")) {
			if (getServer().getPluginManager().getPlugin("Vault") == null) {
				return false;
			}
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		return econ != null;
	}

	@SuppressWarnings("deprecation")
	public void onEnable() {

		// Runs before copyFiles, so on a first start there is no config.yml in the data folder yet
		// when getConfig() is read.
		list = this.getConfig().getStringList("ArrayMessages");

		// Economy setup is attempted only when a plugin named Vault is loaded.
		if(this.getServer().getPluginManager().getPlugin("Vault") != null) {
			this.setupEconomy();
		}

		// getPluginCommand returns null for a name not declared in plugin.yml, so each of these
		// five names must be declared or setExecutor throws a NullPointerException.
		Bukkit.getServer().getPluginCommand("rainbow").setExecutor(new rainbow(this));
		Bukkit.getServer().getPluginCommand("random").setExecutor(new random(this));
		Bukkit.getServer().getPluginCommand("motd").setExecutor(new motd(this));
		Bukkit.getServer().getPluginCommand("setmotd").setExecutor(new setmotd(this));
		Bukkit.getServer().getPluginCommand("setpingmotd").setExecutor(new setpingmotd(this));
		Bukkit.getServer().getPluginManager().registerEvents(new OnPlayerJoin(this), this);
		Bukkit.getServer().getPluginManager().registerEvents(new OnServerPing(this), this);
		Bukkit.getServer().getPluginManager().registerEvents(new OnSignChange(this), this);
		Bukkit.getServer().getPluginManager().registerEvents(new OnPlayerChat(this), this);

		// // LOGO
		if(getConfig().getBoolean("enabled.startup.ascii")) {
			System.out.println("_______________________________________________________________");
			System.out.println("|                                                             |");
			System.out.println("| ####   ###  #   # ##### ####        #   #  ###  ##### ####  |");
			System.out.println("| #   # #   # #   # #     #   #       ## ## #   #   #   #   # |");
			System.out.println("| ####  #   # # # # ####  ####        # # # #   #   #   #   # |");
			System.out.println("| #     #   # # # # #     #  #        #   # #   #   #   #   # |");
			System.out.println("| #      ###   ###  ##### #   #       #   #  ###    #   ####  |");
			System.out.println("|_____________________________________________________________|");
			System.out.println(" ");
		}

		String version = pdf.getVersion();
		System.out.println("[PowerMOTD] " + version + " Enabled");

		configFile = new File(getDataFolder(), "config.yml");
		playerDataFile = new File(getDataFolder(), "playerData.yml");
		languageFile = new File(getDataFolder(), "language.yml");

		// A copy failure is printed and startup continues, and the exists() checks below then skip
		// any file that was not written.
		try {
			copyFiles();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each FileConfiguration is created only when its file exists, which after copyFiles
		// fails only for a file that could not be copied. loadAllFiles and saveAllFiles guard
		// each use with the same exists() check.
		if(configFile.exists()) {
			config = new YamlConfiguration();
		} if(playerDataFile.exists()) {
			playerData = new YamlConfiguration();
		} if(languageFile.exists()) {
			language = new YamlConfiguration();
		}

		// loadMessages reads config.yml and language.yml straight from disk, so it runs after
		// copyFiles to pick up the default copies on a first start. loadAllFiles runs after the
		// copy too, so files written by copyFiles are loaded into these fields.
		loadAllFiles();
		loadMessages();

	}

	@SuppressWarnings("deprecation")
	public void onDisable() {
		System.out.println("[PowerMOTD]  Disabled");
	}

	public void loadMessages() {
		// Builds the same paths as configFile and languageFile by string concatenation, and parses
		// them into fresh YamlConfiguration objects rather than the config and language fields.
		File ConfigFile = new File(getDataFolder() + File.separator + "config" + ".yml");
		File LanguageFile = new File(getDataFolder() + File.separator + "language" + ".yml");

		YamlConfiguration configYaml = new YamlConfiguration();
		YamlConfiguration languageYaml = new YamlConfiguration();
		
		// Both loads run before any assignment. If either file is missing or malformed, the
		// exception skips every assignment and all message and help fields keep their previous
		// values.
		try {
			configYaml.load(ConfigFile);
			languageYaml.load(LanguageFile);

			// Messages
			messageNoPermission = languageYaml.getString("message.noPermission");
			messageEnterMessage = languageYaml.getString("message.enterMessage");
			messageNoPlayer = languageYaml.getString("message.noPlayer");
			messageCanFly = languageYaml.getString("message.canFly");
			messageCannotFly = languageYaml.getString("message.cannotFly");
			messageArrayOn = languageYaml.getString("message.arrayOn");
			messageArrayOff = languageYaml.getString("message.arrayOff");
			messageIngame = languageYaml.getString("message.motd.inGame");
			messageSystem = languageYaml.getString("message.motd.system");
			//helpPage
			helpMotd = languageYaml.getString("message.helpMenu.motd");
			helpMotdHelp = languageYaml.getString("message.helpMenu.motdHelp");
			helpMotdReload = languageYaml.getString("message.helpMenu.motdReload");
			helpMotdColors = languageYaml.getString("message.helpMenu.motdColors");
			helpToggleArray = languageYaml.getString("message.helpMenu.toggleArray");
			helpViewArray = languageYaml.getString("message.helpMenu.viewArray");
			helpAddArray = languageYaml.getString("message.helpMenu.addArray");
			helpDelArray = languageYaml.getString("message.helpMenu.delArray");
			helpSetMotd = languageYaml.getString("message.helpMenu.setmotd");
			helpSetPingMotd = languageYaml.getString("message.helpMenu.setpingmotd");
			helpRainbow = languageYaml.getString("message.helpMenu.rainbow");
			helpRandom = languageYaml.getString("message.helpMenu.random");



		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Grants access when the player holds the given node, holds motd.chatcolor, or is an operator.
	 * For example, a player holding only motd.chatcolor passes the check for any permission
	 * string.
	 */
	public boolean hasPerms(Player player, String permission) {
		if (player.hasPermission(permission) || player.hasPermission("motd.chatcolor") ||  player.isOp()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates the directory and any missing parents, and does nothing when the path already
	 * exists.
	 */
	public void createDir(String path) {
		File file = new File(path);

		if (file.exists() == false) {
			file.mkdirs();
		}
	}

	/**
	 * Copies only files that are missing, in the order language, config, playerData, so existing
	 * edits are left untouched. Creating the parent first makes the data folder on a first start.
	 */
	private void copyFiles() throws Exception {
		if (!languageFile.exists()) {
			languageFile.getParentFile().mkdirs();
			copy(this.getResource("language.yml"), languageFile);
		} if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			copy(this.getResource("config.yml"), configFile);
		} if (!playerDataFile.exists()) {
			playerDataFile.getParentFile().mkdirs();
			copy(this.getResource("playerData.yml"), playerDataFile);
		}
	}

	/**
	 * Reads the stream in 1024-byte chunks until read returns 0 or -1, and writes exactly len
	 * bytes of each chunk. Errors are printed instead of thrown, so copyFiles' caller never sees
	 * them.
	 */
	private void copy(InputStream in, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each in-memory configuration back to its file in the order config, language,
	 * playerData. Because there is one try block, an IOException from one file skips the files
	 * after it.
	 */
	public void saveAllFiles() {
		try {

			if (configFile.exists()) {
				config.save(configFile);
			}
			if (languageFile.exists()) {
				language.save(languageFile);
			}
			if (playerDataFile.exists()) {
				playerData.save(playerDataFile);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads each existing file into its configuration in the order config, language, playerData,
	 * replacing the in-memory contents. As in saveAllFiles, one failure skips the remaining files.
	 */
	public void loadAllFiles() {

		try {
			if (configFile.exists()) {
				config.load(configFile);
			}
			if (languageFile.exists()) {
				language.load(languageFile);
			}
			if (playerDataFile.exists()) {
				playerData.load(playerDataFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// START OF ENCRYPTION AND DECRYPTION
	public String encrypt(String value) {
		// Each character becomes Integer.toHexString of its code, and the results are joined
		// without separators. For example, "Hi" gives 'H' = 72 = "48" and 'i' = 105 = "69", so the
		// result is "4869".
		char[] chars = value.toCharArray();
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
		     hex.append(Integer.toHexString(chars[i]));
		}
		return hex.toString();
	}

	/**
	 * Takes two hex digits at a time and turns each pair into one character, so "4869" becomes
	 * "Hi". The loop bound of length - 1 drops an odd trailing digit, and a pair that is not hex
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public static String decrypt(String encrypted) {
		StringBuilder sb = new StringBuilder();

	    for (int i = 0; i < encrypted.length() - 1; i += 2) {
	        String output = encrypted.substring(i, (i + 2));
	        int decimal = Integer.parseInt(output, 16);
	        sb.append((char) decimal);
	    }
	    return sb.toString();
	}
	
}
