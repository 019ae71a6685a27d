/*
 * Bukkit plugin entry point. On enable it reads the ArrayMessages list, hooks Vault's Economy
 * service when the Vault plugin is present, binds six command executors and registers four event
 * listeners, and hands each of them this instance. It then makes sure config.yml, language.yml and
 * playerData.yml exist in the data folder, loads them, and refreshes the message strings from
 * language.yml. The public message, prefix and character fields are shared text held on that one
 * instance. loadAllFiles and saveAllFiles depend on onEnable having set the File fields first, and
 * a FileConfiguration field is created only when its file exists.
 */
package me.prirafen.PowerMOTD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import me.prirafen.PowerMOTD.commands.flow;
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

public class Main extends JavaPlugin implements Listener {
	
    public Main plugin;
    /**
     * Replaced in onEnable by the ArrayMessages string list from the config, so this empty list
     * only holds until then.
     */
    public List<String> list = new ArrayList<String>();
    public Logger log; 
    /**
     * These handles are assigned in onEnable, and loadAllFiles and saveAllFiles read them, so both
     * methods rely on onEnable having run first.
     */
    File languageFile;
    File configFile;
    File playerDataFile;
    /**
     * Each configuration stays null unless its file existed once copyFiles had run.
     */
    FileConfiguration language;
    FileConfiguration config;
    FileConfiguration playerData;
    //Config
    public PluginDescriptionFile pdf = this.getDescription();
    /**
     * Field initializers run when the instance is constructed, before onEnable, so these character
     * settings come from whatever getConfig returns at that point, and loadMessages never
     * refreshes them.
     */
    public String  charColor = this.getConfig().getString("character.color");
    public String  charNewLine = this.getConfig().getString("character.newLine");
    public String  charPlayer = this.getConfig().getString("character.player");
    public String  charTime = this.getConfig().getString("character.time");
    public String  charVersion = this.getConfig().getString("character.version");
    public String  charOnline = this.getConfig().getString("character.online");
    //Language
    public String messageNoPermission = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "You do not have permission to use this command!";
	public String messageEnterMessage = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "Enter a message!";
	public String messageNoPlayer = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "Must be a player to perform this command!";
	public String messageCanFly = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "can Fly";
	public String messageCannotFly = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "cannot Fly";
	public String messageArrayOn = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "Array list is on.";
    public String messageArrayOff = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "Array list is off.";
    public String messageIngame = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "InGame";
    public String messageSystem = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "System";
    public String messageHoverHelp = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "Hover over a command for info.";
    public String messageClickHelp = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "Click to get the command in the chat.";
    public String helpMotd = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "View the motd";
    public String helpMotdHelp = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "Shows this page";
    public String helpMotdReload = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "Reload Power MotD";
    public String helpMotdColors = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "View the Color codes";
    public String helpToggleArray = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "Toggle the arrayList on/off";
    public String helpViewArray = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "view the arrayList";
    public String helpAddArray = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "add a message to the arrayList";
    public String helpDelArray = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "remove a message from the arrayList";
    public String helpSetMotd = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "set the inGame MotD";
    public String helpSetPingMotd = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "set the server list MotD";
    public String helpRainbow = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "Rainbow color text";
    public String helpRandom = ChatColor.DARK_RED +"[Power MOTD] " + ChatColor.AQUA + "Random color text";
	//Vault
    public static Economy econ = null;
    //Seting up Vault
    private boolean setupEconomy() {
        // Asks the services manager for whichever plugin registered an Economy provider. If none
        // did, econ stays null and the method returns false.
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            econ = economyProvider.getProvider();
        }
 
        return (econ != null);
    }
	@Override
	public void onEnable(){
		//Register log
		log = this.getLogger();
        //Get messages for ArrayList
        list = this.getConfig().getStringList("ArrayMessages");
	    //Setup Vault
        if (this.getServer().getPluginManager().getPlugin("Vault") != null) {
	        // The boolean result is ignored, so econ can still be null after this call.
	        this.setupEconomy();
        }
	    //Commands
	    Bukkit.getServer().getPluginCommand("rainbow").setExecutor(new rainbow(this));
	    Bukkit.getServer().getPluginCommand("flow").setExecutor(new flow(this));
	    Bukkit.getServer().getPluginCommand("random").setExecutor(new random(this));
	    Bukkit.getServer().getPluginCommand("motd").setExecutor(new motd(this));
	    Bukkit.getServer().getPluginCommand("setmotd").setExecutor(new setmotd(this));
	    Bukkit.getServer().getPluginCommand("setpingmotd").setExecutor(new setpingmotd(this));
		//Events
        Bukkit.getServer().getPluginManager().registerEvents(new OnPlayerJoin(this), this);
		Bukkit.getServer().getPluginManager().registerEvents(new OnServerPing(this), this);
		Bukkit.getServer().getPluginManager().registerEvents(new OnSignChange(this), this);
		Bukkit.getServer().getPluginManager().registerEvents(new OnPlayerChat(this), this);
        // The banner goes straight to standard output, and only when enabled.startup.ascii is
        // true.
        if (this.getConfig().getBoolean("enabled.startup.ascii")) { System.out.println("_______________________________________________________________"); System.out.println("|                                                             |"); System.out.println("| ####   ###  #   # ##### ####        #   #  ###  ##### ####  |"); System.out.println("| #   # #   # #   # #     #   #       ## ## #   #   #   #   # |"); System.out.println("| ####  #   # # # # ####  ####        # # # #   #   #   #   # |"); System.out.println("| #     #   # # # # #     #  #        #   # #   #   #   #   # |"); System.out.println("| #      ###   ###  ##### #   #       #   #  ###    #   ####  |"); System.out.println("|_____________________________________________________________|"); System.out.println(); }
        String version = pdf.getVersion();
        log.info(version + " Enabled");
        //Config files
	    configFile = new File(getDataFolder(), "config.yml");
        playerDataFile = new File(getDataFolder(), "playerData.yml");
	    languageFile = new File(getDataFolder(), "language.yml");
	    //Copy files if not exists
	    try{
	    	// A failure here is logged and enabling continues; the exists checks below then decide
	    	// which configurations are created.
	    	copyFiles();
	    }catch(Exception e){
	    	log.warning("---Start stacktrace(CopyFiles | id:6) Please paste this stacktrace on the plugin page of Power MotD---");
	    	e.printStackTrace();
	    	log.warning("---End stacktrace(CopyFiles | id:6)--");
	    }
	    // Each configuration object is created only if its file exists, so only a file that
	    // copyFiles could not write leaves it null.
	    if(configFile.exists()){ config = new YamlConfiguration(); }
	    if(playerDataFile.exists()){ playerData = new YamlConfiguration(); }
	    if(languageFile.exists()){ language = new YamlConfiguration(); }
	    // Loading happens after copyFiles, so files written by this run's copy are loaded too.
	    loadAllFiles();
        //Messages
        loadMessages();
	}
	@Override
	public void onDisable(){
		log.info("Disabled");
	}
    /**
     * Builds its own File and YamlConfiguration objects instead of using the fields, so every call
     * reads from disk. Every assignment follows both loads, so if either load throws, no message
     * field changes and the previous text stays.
     */
    public void loadMessages(){
        File ConfigFile = new File(getDataFolder() + File.separator + "config" + ".yml");
        File LanguageFile = new File(getDataFolder() + File.separator + "language" + ".yml");
        YamlConfiguration configYaml = new YamlConfiguration();
        YamlConfiguration languageYaml = new YamlConfiguration();
        try {
        	configYaml.load(ConfigFile);
            languageYaml.load(LanguageFile);
            //Language
            messageNoPermission = languageYaml.getString("message.noPermission");
            messageEnterMessage = languageYaml.getString("message.enterMessage");
            messageNoPlayer = languageYaml.getString("message.noPlayer");
            messageCanFly = languageYaml.getString("message.canFly");
            messageCannotFly = languageYaml.getString("message.cannotFly");
            messageArrayOn = languageYaml.getString("message.arrayOn");
            messageArrayOff = languageYaml.getString("message.arrayOff");
            messageIngame = languageYaml.getString("message.motd.inGame");
            messageSystem = languageYaml.getString("message.motd.system");
            messageHoverHelp = languageYaml.getString("message.helpMenu.hoverHelp");
            messageClickHelp = languageYaml.getString("message.helpMenu.clickHelp");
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
        } catch (Exception e1) {
        	log.warning("---Start stacktrace(FileLoading | id:7) Please paste this stacktrace on the plugin page of Power MotD---");
        	e1.printStackTrace();
        	log.warning("---End stacktrace(FileLoading | id:7)--");
        }
    }
	/**
	 * Returns true if the player has the given permission, or has motd.chatcolor, or is op. For
	 * example, a non-op player holding only motd.chatcolor passes a check for motd.rainbow.
	 */
	public boolean hasPerms(Player player, String permission) {
		if(!player.hasPermission(permission) && !player.hasPermission("motd.chatcolor") && !player.isOp()){
			return false;
		}
		return true;
	}
	/**
	 * mkdirs also creates missing parent folders. An existing path is left alone, and the result
	 * of mkdirs is not checked.
	 */
	public void createDir(String path) {
		File file = new File(path);
		if (!file.exists())
			file.mkdirs();
	}
	/**
	 * Only files absent from the data folder are written, so a file already on disk is kept across
	 * restarts. Each parent is the data folder, which is created if missing.
	 */
	private void copyFiles() throws Exception{
		if(!languageFile.exists()){
			languageFile.getParentFile().mkdirs();
			copy(getResource("language.yml"), languageFile);
		}
		if(!configFile.exists()){
			configFile.getParentFile().mkdirs();
			copy(getResource("config.yml"), configFile);
		}	
		if(!playerDataFile.exists()){
			playerDataFile.getParentFile().mkdirs();
			copy(getResource("playerData.yml"), playerDataFile);
		}	
	}
	/**
	 * Copies the stream into the file in chunks of up to 1024 bytes. Any exception is logged here
	 * rather than thrown, so copyFiles never sees a write failure.
	 */
	private void copy(InputStream in, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			log.warning("---Start stacktrace(BufferWrite | id:8) Please paste this stacktrace on the plugin page of Power MotD---");
			e.printStackTrace();
			log.warning("---End stacktrace(BufferWrite | id: 8--");
		}
	}
	/**
	 * Writes each configuration back only if its file still exists. The first IOException skips
	 * the saves after it.
	 */
	public void saveAllFiles(){
		try {
			if(configFile.exists()){ config.save(configFile); }
			if(languageFile.exists()){ language.save(languageFile);}
			if(this.playerDataFile.exists()){ playerData.save(playerDataFile);}
		} catch (IOException e) {
			log.warning("---Start stacktrace(SavingFiles | id:9) Please paste this stacktrace on the plugin page of Power MotD---");
			e.printStackTrace();
			log.warning("---End stacktrace(SavingFiles | id: 9--");
		}
	}
	/**
	 * Reloads the configuration objects in place in the order config, language, playerData, and an
	 * exception in one skips those after it. It does not call loadMessages, so the message fields
	 * keep their current text.
	 */
	public void loadAllFiles(){
		try {
			if(configFile.exists()){ config.load(configFile); }
			if(languageFile.exists()){ language.load(languageFile); }
			if(playerDataFile.exists()){ playerData.load(playerDataFile); }
		} catch (Exception e) {
			log.warning("---Start stacktrace(LoadingFiles | id:10) Please paste this stacktrace on the plugin page of Power MotD---");
			e.printStackTrace();
			log.warning("---End stacktrace(LoadingFiles | id: 10---");
		}
	}
	//Hex-encodes each character
	public String encrypt(String value){
		// toHexString drops leading zeros, so each char yields only as many digits as its value
		// needs: 'A' (65) gives 41, while a newline (10) gives the single digit a.
		char[] chars = value.toCharArray();
	  StringBuffer hex = new StringBuffer();
	  for (int i=0; i<chars.length; i++){
	    hex.append(Integer.toHexString(chars[i]));
	  }
	  return hex.toString() ;
	}
	//Reads the string as two-digit hex pairs
	public static String decrypt(String encrypted){
		// The loop stops at length minus one, so an odd trailing digit is ignored: 414 yields A.
		// parseInt throws NumberFormatException on a pair that is not hex.
		StringBuilder sb = new StringBuilder();
		for( int i=0; i<encrypted.length()-1; i+=2 ){
			String output = encrypted.substring(i, (i + 2));
			int decimal = Integer.parseInt(output, 16);
			sb.append((char)decimal);
		}
		return sb.toString();
	}
	/**
	 * Declared last but still initialized at construction. PrintColors places it in front of its
	 * no-permission message.
	 */
	public String pmPrefix = ChatColor.GRAY + "[" + ChatColor.RED + "Power MotD" + ChatColor.GRAY + "] ";
}
