/*
 * Boots the PowerMOTD plugin on a Bukkit server. It reads its text settings from the config file
 * and looks up a Vault economy provider. It then hands itself to each command executor and event
 * listener, so they can reach the shared config strings, the economy handle and the permission
 * check. On startup it can print an ASCII banner, stamps the current version into the config and
 * saves the config.
 */
package me.prirafen.PowerMOTD;

import me.prirafen.PowerMOTD.commands.motd;
import me.prirafen.PowerMOTD.commands.rainbow;
import me.prirafen.PowerMOTD.commands.random;
import me.prirafen.PowerMOTD.commands.setmotd;
import me.prirafen.PowerMOTD.commands.setpingmotd;
import me.prirafen.PowerMOTD.events.OnPlayerJoin;
import me.prirafen.PowerMOTD.events.OnServerPing;
import me.prirafen.PowerMOTD.events.OnSignChange;
import me.prirafen.PowerMOTD.events.PCCP;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's main class, which holds the state that the commands and listeners share.
 */
public class MOTD extends JavaPlugin implements Listener{
	public MOTD plugin;
	/**
	 * These values are read once, when the plugin object is built and before onEnable runs.
	 * Nothing in this class reads them again later, so config edits made after that point do not
	 * change them.
	 */
	public String charColor = getConfig().getString("character.color");
	public String charNewLine = getConfig().getString("character.newLine");
	public String charPlayer = getConfig().getString("character.player");
	public String charTime = getConfig().getString("character.time");
	public String charVersion = getConfig().getString("character.version");
	public String charOnline = getConfig().getString("character.online");
	public String messageNoPermission = getConfig().getString("message.noPermission");
	public String messageEnterMessage = getConfig().getString("message.enterMessage");
	public String messageNoPlayer = getConfig().getString("message.noPlayer");
	public String messageCanFly = getConfig().getString("message.CanFly");
	public String messageCannotFly = getConfig().getString("message.CannotFly");
	public String messageArrayOn = getConfig().getString("message.arrayOn");
	public String messageArrayOff = getConfig().getString("message.arrayOff");
	public String messageIngame = getConfig().getString("message.motd.inGame");
	public String messageSystem = getConfig().getString("message.motd.system");
	public String helpMotd = getConfig().getString("message.helpMenu.motd");
	public String helpMotdHelp = getConfig().getString("message.helpMenu.motdHelp");
	public String helpMotdReload = getConfig().getString("message.helpMenu.motdReload");
	public String helpMotdColors = getConfig().getString("message.helpMenu.motdColors");
	public String helpToggleArray = getConfig().getString("message.helpMenu.toggleArray");
	public String helpViewArray = getConfig().getString("message.helpMenu.viewArray");
	public String helpAddArray = getConfig().getString("message.helpMenu.addArray");
	public String helpDelArray = getConfig().getString("message.helpMenu.delArray");
	public String helpSetMotd = getConfig().getString("message.helpMenu.setmotd");
	public String helpSetPingMotd = getConfig().getString("message.helpMenu.setpingmotd");
	public String helpRainbow = getConfig().getString("message.helpMenu.rainbow");
	public String helpRandom = getConfig().getString("message.helpMenu.random");

	/**
	 * Stays null unless setupEconomy finds a registered economy provider.
	 */
	public Economy econ = null;
    private boolean setupEconomy() {
        // This early exit happens only when the config turns Vault on and the Vault plugin is
        // missing. If the config turns Vault off, the method still looks up a provider.
        if (getConfig().getBoolean("enabled.vault") && getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        // No economy service is registered, so econ keeps its null value.
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        // The result is true only when a provider was found. onEnable ignores this result.
        return econ != null;
    }

	public void onEnable() {
		if (getServer().getPluginManager().getPlugin("Vault") != null) {
			// The economy lookup runs only when the Vault plugin is loaded.
			setupEconomy();
		}
		// Each executor and listener gets this instance, so they all share the fields above.
		Bukkit.getServer().getPluginCommand("rainbow").setExecutor(new rainbow(this));
		Bukkit.getServer().getPluginCommand("random").setExecutor(new random(this));
		Bukkit.getServer().getPluginCommand("motd").setExecutor(new motd(this));
		Bukkit.getServer().getPluginCommand("setmotd").setExecutor(new setmotd(this));
		Bukkit.getServer().getPluginCommand("setpingmotd").setExecutor(new setpingmotd(this));
		Bukkit.getServer().getPluginManager().registerEvents(new OnPlayerJoin(this), this);		
		Bukkit.getServer().getPluginManager().registerEvents(new OnServerPing(this), this);
		Bukkit.getServer().getPluginManager().registerEvents(new OnSignChange(this), this);
		Bukkit.getServer().getPluginManager().registerEvents(new PCCP(this), this);
		// The banner prints only when "enabled.startup.ascii" is true in the config.
		if(getConfig().getBoolean("enabled.startup.ascii")){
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
		String version = getConfig().getString("version.version");
		// The config's "version.version" key is overwritten with this value whenever the two
		// differ.
		String ver = "6.4";
		if(!ver.equals(version)){
			this.getConfig().set("version.version", ver);
		}
		// version still holds the value read before the set above. So after a mismatch, this line
		// logs the old configured version and not "6.4".
		System.out.println("[PowerMOTD] " + version + " Enabled");
		// Adds any default keys the file lacks, then saves them together with the updated version.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	public void onDisable() {
		System.out.println("[PowerMOTD]  Disabled");
	}

	public boolean hasPerms(Player player, String permission) {
		// The check passes if any of three tests holds: the player has the exact permission, has
		// "motd.chatcolor", or is an operator. For example, a player who holds only
		// "motd.chatcolor" passes for any permission string asked.
		if (player.hasPermission(permission) || player.hasPermission("motd.chatcolor") || player.isOp())
			return true;
		return false;
	}
}
