/*
 * Handles a player joining: works out the player's economy balance through Vault when enabled,
 * sends an in-game message of the day built from a config template, optionally logs the join time,
 * and records the joiner in playerData.yml. Each template token is a config-defined regex pattern
 * replaced with a live value such as world time, online names, location, flight state or balance.
 * The join also stores lastJoined in the plugin config and an ip-key-to-name entry in
 * playerData.yml, which OnServerPing reads on later pings to greet that address by name and fetch
 * its skin icon.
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
	    /**
	     * Kept as a field, so one join's value lasts until the next join overwrites it; every
	     * branch below assigns it before the template reads it.
	     */
	    private String balance;
	    
	    public OnPlayerJoin(Main m) {
	        this.m = m;
	    }
	    @SuppressWarnings("deprecation")
		@EventHandler(priority=EventPriority.HIGHEST, ignoreCancelled=true)
	    public void onPlayerJoin(PlayerJoinEvent event) {
	    	
	    	// Sends a bold notice only to one account name, matched case-insensitively.
	    	if(event.getPlayer().getName().equalsIgnoreCase("ExampleAuthor")){
	    		event.getPlayer().sendMessage(new StringBuilder().append(ChatColor.BOLD).append("-----This server uses PowerMotD-----").toString());
	    	}
	    	// The key must equal the one OnServerPing builds from getHostAddress(), or a later
	    	// ping from this address cannot find the name stored below.
	    	String encrypt = m.encrypt(event.getPlayer().getAddress().getAddress().getHostAddress());
	    	
	    	//Vault
	    	if(m.getConfig().getBoolean("enabled.vault")) {
	    		if (m.getServer().getPluginManager().getPlugin("Vault") != null) {
	    			RegisteredServiceProvider<Economy> rsp = m.getServer().getServicesManager().getRegistration(Economy.class);
	    			if (rsp != null){
	    				// "%s" gives the double's default string form, e.g. 12.5 becomes "12.5";
	    				// the error texts below instead reach the balance token word for word.
	    				balance = String.format("%s", Main.econ.getBalance(event.getPlayer().getName()));
	    				if(balance==null)
	    					balance="ERROR(null)";
	    			}
	    			else {
	    				balance="ERROR(rsp null)";
	    			}
	    		}
	    		else {
	    			balance="ERROR(vault not found)";
	    		}
	    	}
	    	else 
	    		balance="'Vault Disabled!'";
	    	//INGAME
	    		Player player = event.getPlayer();
	    		// The newline token becomes the platform's line separator, not a fixed "\n".
	    		String linefeed = System.getProperty("line.separator");
	    		String motd = m.getConfig().getString("motd.ingame");
	    		if(m.getConfig().getBoolean("enabled.ingame")){
	    			// The clock is read from the first world in the server's list. Example: time
	    			// 6000 gives hour (6 + 8) % 24 = 14 and minute 60 * 0 / 1000 = 0, shown as
	    			// "14:0" because minutes are not zero-padded.
	    			World world = m.getServer().getWorlds().get(0);
	    			long time = world.getTime();
	    			int hour = (int) ((((time / 1000) + 8) % 24));
	    			int min = (int) ((60 * (time % 1000)) / 1000);
	    			//get players
	    			String playerList="";
	    			String CanFly="";
	    			// Joins display names with ", ", e.g. "Alex, Sam"; with one player online the
	    			// list is just that name.
	    			for(Player onlinePlayer : m.getServer().getOnlinePlayers()){
	    				playerList = playerList.isEmpty() ? onlinePlayer.getDisplayName() : playerList + ", " + onlinePlayer.getDisplayName();
	    			}
	    			if(player.getAllowFlight())
	    				CanFly=m.messageCanFly;
	    			else
	    				CanFly=m.messageCannotFly;
	    			// Every token is a regex from the config, applied in this order on the result
	    			// of the one before, so the colour token becomes § first. Only the online list
	    			// goes through Matcher.quoteReplacement, because display names may hold $ or \
	    			// that replaceAll would read as group references.
	    			motd = motd.
	    					replaceAll(m.getConfig().getString("character.color"), "§").
	    					replaceAll(m.getConfig().getString("character.newLine"), linefeed).
	    					replaceAll(m.getConfig().getString("character.player"), player.getName()).
	    					replaceAll(m.getConfig().getString("character.time"), (String.valueOf(hour) + ":" + min)).
	    					replaceAll(m.getConfig().getString("character.version"), m.getServer().getBukkitVersion()).
	    					replaceAll(m.getConfig().getString("character.online"), Matcher.quoteReplacement(String.valueOf(playerList))).
	    					replaceAll(m.getConfig().getString("character.exp"), (String.valueOf(player.getExp()))).
	    					replaceAll(m.getConfig().getString("character.expLevel"), (String.valueOf(player.getLevel()))).
	    					replaceAll(m.getConfig().getString("character.location"), (String.valueOf(player.getLocation().getBlockX()) + ", " + player.getLocation().getBlockY() + ", " + player.getLocation().getBlockZ())).
	    					replaceAll(m.getConfig().getString("character.locationX"), (String.valueOf(player.getLocation().getBlockX()))).
	    					replaceAll(m.getConfig().getString("character.locationY"), (String.valueOf(player.getLocation().getBlockY()))).
	    					replaceAll(m.getConfig().getString("character.locationZ"), (String.valueOf(player.getLocation().getBlockZ()))).
	    					replaceAll(m.getConfig().getString("character.canFly"), (String.valueOf(CanFly))).
	    					replaceAll(m.getConfig().getString("character.balance"), (String.valueOf(balance)));
	    			player.sendMessage(motd);
	    			// Saving before reloading writes lastJoined to disk and then re-reads it, so
	    			// the pinger's getConfig() sees the newest name.
	    			m.getConfig().set("lastJoined", player.getName());
	    			m.saveConfig();
	    			m.reloadConfig();
	    		}
	    		
	    	//DEBUG
	    		if(m.getConfig().getBoolean("enabled.debug")){
	    			// Hours come from epoch milliseconds modulo a day, so the logged clock is UTC,
	    			// not server-local time.
	    			Date date = new Date();//Time
	    			int sec = (int) (date.getTime()/1000) % 60;
	    			int min = (int) ((date.getTime()/60000) % 60);
	    			int hour = (int) ((date.getTime()/3600000) % 24);
	    			String secs = new StringBuilder().append(sec).toString();
	    			String mins = new StringBuilder().append(min).toString();
	    			String hours = new StringBuilder().append(hour).toString();
	    			// Pads single digits, e.g. 7 seconds becomes "07", giving text such as
	    			// "09:05:07".
	    			if(Integer.toString(sec).length()==1)
	    				secs = new StringBuilder().append("0").append(sec).toString();
	    			else
	    				secs = new StringBuilder().append(sec).toString();
	    			if(Integer.toString(min).length()==1)
	    				mins = new StringBuilder().append("0").append(min).toString();
	    			else
	    				mins = new StringBuilder().append(min).toString();
	    			if(Integer.toString(hour).length()==1)
	    				hours = new StringBuilder().append("0").append(hour).toString();
	    			else
	    				hours = new StringBuilder().append(hour).toString();
	    			String timeText = new StringBuilder().append(String.valueOf(hours)).append(":").append(mins).append(":").append(secs).toString();
	    			m.log.info(new StringBuilder().append("Player joined: ").append(player.getName()).append(" at: ").append(timeText).toString());
	    		}
	  
	    		//Player data save
	    		File playerDataFile = new File(new StringBuilder().append(m.getDataFolder()).append(File.separator).append("playerData").append(".yml").toString());
		        YamlConfiguration playerDataYaml = new YamlConfiguration();
		        try{
					// load throws when playerData.yml is missing or unreadable, so nothing is
					// recorded for this join unless the file already exists.
					playerDataYaml.load(playerDataFile);
					// Two sections are kept: ip.<key> maps to the player name, and uuid.<name>
					// maps to the UUID string; a rejoin overwrites both entries.
					playerDataYaml.set(new StringBuilder().append("ip.").append(encrypt).toString(), event.getPlayer().getName());
					playerDataYaml.set(new StringBuilder().append("uuid.").append(event.getPlayer().getName()).toString(), event.getPlayer().getUniqueId().toString());
					playerDataYaml.save(playerDataFile);
		        } catch(Exception ex){
		        	m.log.warning("---Start stacktrace(FileLoading | id:5) Please paste this stacktrace on the plugin page of Power MotD---");
		        	ex.printStackTrace();
		        	m.log.warning("---End stacktrace(FileLoading | id:5)--");
		        }        
	    }
}
