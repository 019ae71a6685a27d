/*
 * Runs the plugin's startup. onEnable loads config.yml and reads the array message list. It hooks
 * an economy provider when Vault is present and registers six command executors and four event
 * listeners. It then copies the bundled language.yml and playerData.yml into the data folder if
 * they are absent, and loads them. Commands and listeners get this instance and read its public
 * fields, so the message strings, character settings and pmPrefix are state they all share. It
 * also converts strings to and from hexadecimal text.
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

public class Main extends JavaPlugin implements Listener
{
	
	public Main plugin;
	/**
	 * onEnable replaces this with the ArrayMessages list from config.yml, so the empty list only
	 * holds before that.
	 */
	public List<String> list = new ArrayList<String>();
	public Logger log;
	File languageFile;
	File playerDataFile;
	FileConfiguration language;
	FileConfiguration playerData;
	public PluginDescriptionFile pdf = this.getDescription();
	/**
	 * The character settings are read once, when the instance is built, and neither onEnable nor
	 * loadMessages reads them again.
	 */
	public String charColor = this.getConfig().getString("character.color");
	public String charNewLine = this.getConfig().getString("character.newLine");
	public String charPlayer = this.getConfig().getString("character.player");
	public String charTime = this.getConfig().getString("character.time");
	public String charVersion = this.getConfig().getString("character.version");
	public String charOnline = this.getConfig().getString("character.online");
	/**
	 * These are English fallbacks: loadMessages replaces each one with its language.yml value, so
	 * a field keeps its default only if loading fails before that field is reached.
	 */
	public String messageNoPermission = "You do not have permission to use this command!";
	public String messageEnterMessage = "Enter a message!";
	public String messageNoPlayer = "Must be a player to perform this command!";
	public String messageCanFly = "can Fly";
	public String messageCannotFly = "cannot Fly";
	public String messageArrayOn = "Array list is on.";
	public String messageArrayOff = "Array list is off.";
	public String messageIngame = "InGame";
	public String messageSystem = "System";
	public String messageHoverHelp = "Hover over a command for info.";
	public String messageClickHelp = "Click to get the command in the chat.";
	public String messageIsBanned = "banned";
	public String messageIsWelcome = "welcome";	
	public String helpMotd = "View the motd";
	public String helpMotdHelp = "Shows this page";
	public String helpMotdReload = "Reload Power MotD";
	public String helpResetConfig = "Reset the Config to default";
	public String helpCancelConfig = "Stop the reset of the Config";
	public String helpMotdColors = "View the Color codes";
	public String helpToggleArray = "Toggle the arrayList on/off";
	public String helpViewArray = "view the arrayList";
	public String helpAddArray = "add a message to the arrayList";
	public String helpDelArray = "remove a message from the arrayList";
	public String helpSetMotd = "set the inGame MotD";
	public String helpSetPingMotd = "set the server list MotD";
	public String helpRainbow = "Rainbow color text";
	public String helpRandom = "Random color text";
	public boolean resetConfig = false;
	/**
	 * Static, and null unless setupEconomy finds a registered Economy provider, so any user of it
	 * must check for null.
	 */
	public static Economy econ = null;
	/**
	 * Asks the services manager for the Economy registration and returns true only when a provider
	 * was obtained from it.
	 */
	private boolean setupEconomy() 
	{
	        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
	        if (economyProvider != null) {
	            econ = economyProvider.getProvider();
	        }
	        return (econ != null);
	}
	@Override
	public void onEnable()
	{
		// Add Config
			saveDefaultConfig();
			if (!new File(this.getDataFolder(), "config.yml").exists())
		    {
		        this.getConfig().options().copyDefaults(true);
		    }
		// Set before copyFiles and loadMessages run, because their error paths write to log.
		log = this.getLogger();
		// If the ArrayMessages key is absent, this gives an empty list.
		list = this.getConfig().getStringList("ArrayMessages");
				 // When no plugin named Vault is loaded, the economy hook is skipped and econ
				 // stays null.
				 if (getServer().getPluginManager().getPlugin("Vault") != null)
				 {
		            setupEconomy();
		        }
		 // Each of these command names must be declared in the plugin description; otherwise
		 // getPluginCommand returns null here.
		 Bukkit.getServer().getPluginCommand("rainbow").setExecutor(new rainbow(this));
		 Bukkit.getServer().getPluginCommand("flow").setExecutor(new flow(this));
		 Bukkit.getServer().getPluginCommand("random").setExecutor(new random(this));
		 Bukkit.getServer().getPluginCommand("motd").setExecutor(new motd(this));
		 Bukkit.getServer().getPluginCommand("setmotd").setExecutor(new setmotd(this));
		 Bukkit.getServer().getPluginCommand("setpingmotd").setExecutor(new setpingmotd(this));
		 Bukkit.getServer().getPluginManager().registerEvents(new OnPlayerJoin(this), this);
		 Bukkit.getServer().getPluginManager().registerEvents(new OnServerPing(this), this);
		 Bukkit.getServer().getPluginManager().registerEvents(new OnSignChange(this), this);
		 Bukkit.getServer().getPluginManager().registerEvents(new OnPlayerChat(this), this);
		 if(getConfig().getBoolean("enabled.startup.ascii"))
		 {
				 System.out.println("_______________________________________________________________");
				 System.out.println("|                                                             |");
				 System.out.println("| ####   ###  #   # ##### ####        #   #  ###  ##### ####  |");
				 System.out.println("| #   # #   # #   # #     #   #       ## ## #   #   #   #   # |");
				 System.out.println("| ####  #   # # # # ####  ####        # # # #   #   #   #   # |");
				 System.out.println("| #     #   # # # # #     #  #        #   # #   #   #   #   # |");
				 System.out.println("| #      ###   ###  ##### #   #       #   #  ###    #   ####  |");
				 System.out.println("|_____________________________________________________________|");
				 // Takes the first author, so while the ASCII banner is enabled the description
				 // must list at least one author.
				 System.out.println("By: " + pdf.getAuthors().get(0));
				 System.out.println();
		 }
		 String version = pdf.getVersion();
		 log.info(version + " Enabled");
		 // Writes back to disk any keys that are in the bundled defaults but missing from the
		 // user's config.yml.
		 this.getConfig().options().copyDefaults(true);
		 saveConfig();
         this.playerDataFile = new File(this.getDataFolder(), "playerData.yml");
         this.languageFile = new File(this.getDataFolder(), "language.yml");
         try 
         {
				copyFiles();
         } catch (final Exception e) 
         {
				log.warning("---Start stacktrace(CopyFiles | id:6) Please paste this stacktrace on the plugin page of Power MotD---");
				e.printStackTrace();
				log.warning("---End stacktrace(CopyFiles | id:6)--");
		 }
		 // copyFiles has run, so on a first run too both files exist and these fields are set
		 // and loaded; a file that could not be copied leaves its field null and skipped.
		 if (this.playerDataFile.exists()) 
         {
         	this.playerData = new YamlConfiguration();
         }
         if (this.languageFile.exists()) 
         {
         	this.language = new YamlConfiguration();
         }
         // Must come after the two YamlConfiguration objects are created above, because
         // loadAllFiles calls load on those fields.
         loadAllFiles();
		 // Reads language.yml again into its own YamlConfiguration instead of using the language
		 // field.
		 loadMessages();
	}
	
	@Override
	public void onDisable() 
	{
		log.info("Disabled");
	}
	
	public void loadMessages()
	{
		File LanguageFile = new File(this.getDataFolder() + File.separator + "language" + ".yml");
	    YamlConfiguration languageYaml = new YamlConfiguration();
	    try {
			// If load throws, fields set before the failure keep their new values and the rest
			// keep their old ones; a key missing from the file sets its field to null.
			languageYaml.load(LanguageFile);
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
			messageIsBanned = languageYaml.getString("message.isBanned");
			messageIsWelcome = languageYaml.getString("message.isWelcome");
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
		} catch (Exception e) 
		{
			log.warning("---Start stacktrace(FileLoading | id:7) Please paste this stacktrace on the plugin page of Power MotD---");
			e.printStackTrace();
			log.warning("---End stacktrace(FileLoading | id:7)--");
		}
	}
	
	/**
	 * Allows access when the player has the given node, or the blanket motd.chatcolor node, or is
	 * an operator; with motd.chatcolor alone, any node passes.
	 */
	public boolean hasPerms(final Player player, final String permission) 
    {
        if (!player.hasPermission(permission) && !player.hasPermission("motd.chatcolor") && !player.isOp())
        {
            return false;
        }        
        return true;
    }
	 /**
     * Creates a directory
     * 
     * @param path
     */
    public void createDir(final String path) {
            // Also creates any missing parent directories, and leaves an existing path alone.
            final File f = new File(path);
            if (!f.exists()) {
                    f.mkdirs();
            }
    }
    /**
     * Copies a file only when it is missing, so edits made to either file in the data folder
     * survive restarts.
     */
    private void copyFiles() throws Exception 
    {

            if (!this.languageFile.exists()) 
    		{
                this.languageFile.getParentFile().mkdirs();
                copy(getResource("language.yml"), this.languageFile);
            }
            if (!this.playerDataFile.exists()) 
            {
                this.playerDataFile.getParentFile().mkdirs();
                copy(getResource("playerData.yml"), this.playerDataFile);
            }
    }
    
    /**
     * Copies in 1024-byte chunks until read returns no more data, then closes both streams; errors
     * are logged and swallowed, so the caller cannot tell that a copy failed.
     */
    private void copy(final InputStream in, final File file) {
            try {
                    final OutputStream out = new FileOutputStream(file);
                    final byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                    }
                    out.close();
                    in.close();
            } catch (final Exception e) 
            {
            	log.warning("---Start stacktrace(BufferWrite | id:8) Please paste this stacktrace on the plugin page of Power MotD---");
                e.printStackTrace();
                log.warning("---End stacktrace(BufferWrite | id: 8--");
            }
    }
    
    public void saveAllFiles() 
    {
            try {

                    // Both saves share one try block, so if saving language.yml fails,
                    // playerData.yml is not saved.
                    if (this.languageFile.exists()) {
                            this.language.save(this.languageFile);

                    }
                    if (this.playerDataFile.exists()) {
                            this.playerData.save(this.playerDataFile);
                    }
            } catch (final IOException e) 
            {
            	log.warning("---Start stacktrace(SavingFiles | id:9) Please paste this stacktrace on the plugin page of Power MotD---");
                e.printStackTrace();
                log.warning("---End stacktrace(SavingFiles | id: 9--");
            }
    }
    
    public void loadAllFiles()
    {
            try {

                    // As in saveAllFiles, a failure loading language.yml skips the load of
                    // playerData.yml.
                    if (this.languageFile.exists()) {
                            this.language.load(this.languageFile);

                    }
                    if (this.playerDataFile.exists()) {
                            this.playerData.load(this.playerDataFile);
                    }
            } catch (final Exception e) {
            	log.warning("---Start stacktrace(LoadingFiles | id:10) Please paste this stacktrace on the plugin page of Power MotD---");
                e.printStackTrace();
                log.warning("---End stacktrace(LoadingFiles | id: 10---");
            }
    }
    
    /**
     * Appends each char's hexadecimal digits with no padding; for example "Hi" gives 48 then 69,
     * so the result is "4869".
     */
    public String encrypt(String value) { 
        	char[] chars = value.toCharArray(); 
        	StringBuffer hex = new StringBuffer(); 
        	for (int i=0; i<chars.length; i++) { 
        	hex.append(Integer.toHexString(chars[i]));
        	} 
        	return hex.toString(); 
        }
    public static String decrypt(String encrypted) 
    {
        StringBuilder sb = new StringBuilder();

        // Reads two hex digits per step, and the length-1 bound drops a trailing odd digit; for
        // example "4869" gives 0x48 and 0x69, which is "Hi" again, while a non-hex pair makes
        // parseInt throw.
        for (int i=0; i < (encrypted.length() -1 ) ; i+=2)
        {
            //grab the hex in pairs
            String output = encrypted.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char)decimal);

        }
        return sb.toString();
    }
    /**
     * Put in front of plugin messages, as PrintColors does; the trailing space keeps it apart from
     * the message text.
     */
    public String pmPrefix = ChatColor.GRAY + "[" + ChatColor.RED + "Power MotD" + ChatColor.GRAY + "] ";
}
