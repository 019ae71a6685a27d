package me.prirafen.PowerMOTD.events;

import java.io.File;
import java.util.regex.Matcher;

import me.prirafen.PowerMOTD.MOTD;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;

public class OnPlayerJoin implements Listener {
	MOTD plugin;
	public OnPlayerJoin(MOTD plugin) {
		this.plugin = plugin;
	}
	// Variables
	private String balance;
	
	@EventHandler(priority=EventPriority.HIGHEST, ignoreCancelled=true)
	public void onPlayerJoin(PlayerJoinEvent e){
		// The host address is encrypted into the key under "ip." that OnServerPing later reads
		// back using the pinging host address.
		String encrypt = plugin.encrypt(e.getPlayer().getAddress().getAddress().getHostAddress());
		// Every branch below assigns balance, so the shared field never carries a value from an
		// earlier join into this message.
		if(plugin.getConfig().getBoolean("enabled.vault")){
			if(plugin.getServer().getPluginManager().getPlugin("Vault") != null){
				RegisteredServiceProvider<Economy> rsp = plugin.getServer().getServicesManager().getRegistration(Economy.class);
				if(rsp != null){
					balance = String.format("%s", plugin.econ.format(plugin.econ.getBalance(e.getPlayer().getName())));
					if (balance == null) {
						balance = "ERROR(null)";
					}
				}else{
					balance = "ERROR(null)";
				}
			}else{
				balance = "ERROR(null)";
			}
		}else{
			balance = "'Vault Disabled!'";
		}
		// Check for Ingame MOTD
		Player player = e.getPlayer();
		String linefeed = System.getProperty("line.separator");
		String motd = plugin.getConfig().getString("motd.ingame");
		if(plugin.getConfig().getBoolean("enabled.ingame")){
			World world = plugin.getServer().getWorlds().get(0);
			// World ticks to clock time (tick 0 is 08:00)
			long time = world.getTime();
			// Tick 0 is 08:00 and 1000 ticks make an hour. For example, 18500 gives hour (18+8)%24
			// = 2 and min 500*60/1000 = 30, shown as "2:30". Minutes are not zero-padded, so 1050
			// shows as "9:3".
			int hour = (int) ((time / 1000+8) % 24);
			int min = (int) (time % 1000 * 60 / 1000);
			String playerList = "";
			String CanFly = "";
			for ( Player p : plugin.getServer().getOnlinePlayers() ) {
			  playerList = playerList.isEmpty() ? p.getDisplayName() : playerList + ", " + p.getDisplayName();
			}
			if(player.getAllowFlight()){
				CanFly = plugin.messageCanFly;
			}else{
				CanFly = plugin.messageCannotFly;
			}
			// Each configured token is used as a regex pattern, and each value but the quoted online
			// list and balance as regex replacement text. Colour codes are replaced first. The full
			// location and exp tokens are replaced before locationX/Y/Z and expLevel, so a token
			// that contains a later one will consume it.
			motd = motd.replaceAll(plugin.getConfig().getString("character.color"), "§").replaceAll(plugin.getConfig().getString("character.newLine"), linefeed).replaceAll(plugin.getConfig().getString("character.player"), player.getName()).replaceAll(plugin.getConfig().getString("character.time"), hour+":"+min).replaceAll(plugin.getConfig().getString("character.version"), plugin.getServer().getBukkitVersion()).replaceAll(plugin.getConfig().getString("character.online"), Matcher.quoteReplacement(playerList)).replaceAll(plugin.getConfig().getString("character.exp"), player.getExp()+"").replaceAll(plugin.getConfig().getString("character.expLevel"), player.getLevel()+"").replaceAll(plugin.getConfig().getString("character.location"), player.getLocation().getBlockX()+", "+player.getLocation().getBlockY()+", "+player.getLocation().getBlockZ()).replaceAll(plugin.getConfig().getString("character.locationX"), player.getLocation().getBlockX()+"").replaceAll(plugin.getConfig().getString("character.locationY"), player.getLocation().getBlockY()+"").replaceAll(plugin.getConfig().getString("character.locationZ"), player.getLocation().getBlockZ()+"").replaceAll(plugin.getConfig().getString("character.canFly"), ""+CanFly).replaceAll(plugin.getConfig().getString("character.balance"), Matcher.quoteReplacement(balance + ""));
			
			//Output
			player.sendMessage(motd);
			// lastJoined is only updated while the in-game MOTD is enabled, and the ping handler
			// reads it from this config.
			plugin.getConfig().set("lastJoined", player.getName());
			plugin.saveConfig();
			plugin.reloadConfig();
		}
		//Player data Yaml
		File playerDataFile = new File(plugin.getDataFolder() + File.separator + "playerData" + ".yml");
        YamlConfiguration playerDataYaml = new YamlConfiguration();
        try {
        	// load throws when playerData.yml does not exist, so no address is recorded until that
        	// file is present.
        	playerDataYaml.load(playerDataFile);
        	playerDataYaml.set("ip." + encrypt, e.getPlayer().getName());
            playerDataYaml.save(playerDataFile);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
	}
}
