/*
 * Answers each server list ping by reloading playerData.yml and config.yml from disk, then looking
 * up the pinging host's name under "ip." plus plugin.encrypt of its address, with "Guest" used
 * when no entry exists. When the system MOTD is enabled, the MOTD text comes either from
 * motd.system or from a random entry of plugin.list. Its configured regex tokens are replaced with
 * the colour sign, world time, version, line separator, last joined name, online count and player
 * name. With customServerIcon enabled, generateImage renders a skin head that becomes the ping's
 * icon. The plrData field is reset on every ping to record whether the files loaded.
 */
package me.prirafen.PowerMOTD.events;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Random;

import javax.imageio.ImageIO;

import me.prirafen.PowerMOTD.MOTD;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerListPingEvent;

public class OnServerPing implements Listener {
	/**
	 * Chooses which plugin.list entry is shown when the array list mode is enabled.
	 */
	Random gen = new Random();
	MOTD plugin;
	public OnServerPing(MOTD plugin){
		this.plugin = plugin;
	}
	//Variables
	private boolean plrData = false;
	
	@EventHandler(priority=EventPriority.HIGHEST, ignoreCancelled=true)
	public void onServerPing(ServerListPingEvent e){
		//Read Playerdata Yaml
		File playerDataFile = new File(plugin.getDataFolder() + File.separator + "playerData" + ".yml");
		File configFile = new File(plugin.getDataFolder() + File.separator + "config" + ".yml");
		YamlConfiguration playerDataYaml = new YamlConfiguration();
		YamlConfiguration configYaml = new YamlConfiguration();
		try {
			// If either load throws, playerDataYaml stays empty, so the lookup below yields null
			// and the name falls back to "Guest".
			playerDataYaml.load(playerDataFile);
			configYaml.load(configFile);
			plrData = true;
		}catch(Exception ex){
			ex.printStackTrace();
			plrData = false;
		}
		//Variables
		Object plr = playerDataYaml.get("ip." + plugin.encrypt(e.getAddress().getHostAddress()));
		Object plrName = "Guest";
		if(plr == null){
			plrName = "Guest";
		}else{
			plrName = plr;
		}
		//Check System MOTD
		String motd = plugin.getConfig().getString("motd.system");
		if(plugin.getConfig().getBoolean("enabled.system")){
			// Both modes apply the same token chain and differ only in where the MOTD text comes
			// from.
			if(plugin.getConfig().getBoolean("enabled.systemArrayList") == false){
				World world = plugin.getServer().getWorlds().get(0);
		    	long time = world.getTime();
		    	// Tick 0 is 08:00, and minutes are not zero-padded; for example, tick 6083 gives
		    	// hour 14 and min 83*60/1000 = 4, shown as "14:4".
		    	int hour = (int) ((time / 1000+8) % 24);
		    	int min = (int) (time % 1000 * 60 / 1000);
		    	String linefeed = System.getProperty("line.separator");
		    	// The colour token is replaced first. Each token is a regex pattern, and each
		    	// value is used as regex replacement text.
		    	motd = motd.replaceAll(plugin.getConfig().getString("character.color"), "§").replaceAll(plugin.getConfig().getString("character.time"), hour+":"+min).replaceAll(plugin.getConfig().getString("character.version"), plugin.getServer().getBukkitVersion()).replaceAll(plugin.getConfig().getString("character.newLine"), linefeed).replaceAll(plugin.getConfig().getString("character.lastJoin"), plugin.getConfig().getString("lastJoined")).replaceAll(plugin.getConfig().getString("character.online"), e.getNumPlayers() + "").replaceAll(plugin.getConfig().getString("character.player"), plrName + "");
		    	e.setMotd(motd);
			}else if(plugin.getConfig().getBoolean("enabled.systemArrayList") == true) {
				String linefeed = System.getProperty("line.separator");
		    	World world = plugin.getServer().getWorlds().get(0);
		    	long time = world.getTime();
		    	int hour = (int) ((time / 1000+8) % 24);
		    	int min = (int) (time % 1000 * 60 / 1000);
		    	String lastJoined = plugin.getConfig().getString("lastJoined");
		    	// An empty list falls back to the single motd.system text.
		    	if(plugin.list.isEmpty() == false){
			    	// nextInt(size) picks an index from 0 to size-1; with three entries that is 0,
			    	// 1 or 2, each equally likely.
			    	String arrayMotd = plugin.list.get(gen.nextInt(plugin.list.size()));
			    	arrayMotd = arrayMotd.replaceAll(plugin.getConfig().getString("character.color"), "§").replaceAll(plugin.getConfig().getString("character.time"), hour+":"+min).replaceAll(plugin.getConfig().getString("character.version"), plugin.getServer().getBukkitVersion()).replaceAll(plugin.getConfig().getString("character.newLine"), linefeed).replaceAll(plugin.getConfig().getString("character.lastJoin"), lastJoined).replaceAll(plugin.getConfig().getString("character.online"), e.getNumPlayers() + "").replaceAll(plugin.getConfig().getString("character.player"), plrName + "");
			    	e.setMotd(arrayMotd);
		    	}else{
		    		motd = motd.replaceAll(plugin.getConfig().getString("character.color"), "§").replaceAll(plugin.getConfig().getString("character.time"), hour+":"+min).replaceAll(plugin.getConfig().getString("character.version"), plugin.getServer().getBukkitVersion()).replaceAll(plugin.getConfig().getString("character.newLine"), linefeed).replaceAll(plugin.getConfig().getString("character.lastJoin"), plugin.getConfig().getString("lastJoined")).replaceAll(plugin.getConfig().getString("character.online"), e.getNumPlayers() + "").replaceAll(plugin.getConfig().getString("character.player"), plrName + "");
		    		e.setMotd(motd);
		    	}
			}
	    	if(plugin.getConfig().getBoolean("enabled.customServerIcon")){
				// When the files failed to load, no name lookup is tried and the "char" skin is
				// used.
				if(plrData){
					try{
						if(playerDataYaml.get("ip." + plugin.encrypt(e.getAddress().getHostAddress())) != null){
							Object plrObj = playerDataYaml.get("ip." + plugin.encrypt(e.getAddress().getHostAddress()));
							String playerName = plrObj.toString();
			            	// Any exception from fetching or loading the icon is printed, and the
			            	// ping continues without an icon being set here.
			            	e.setServerIcon(Bukkit.loadServerIcon(generateImage(playerName)));
						}else{
							e.setServerIcon(Bukkit.loadServerIcon(generateImage("char")));
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else{
					try{
						e.setServerIcon(Bukkit.loadServerIcon(generateImage("char")));
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
	    	}
		}
	}
	/**
	 * Reads the named skin PNG over the network, crops the 8x8 face at (8,8) and the 8x8 hat layer
	 * at (40,8), and scales both onto one 64x64 image. It returns null if the read or the crop
	 * fails.
	 */
	public BufferedImage generateImage(String pName){
		System.out.println("https://s3.amazonaws.com/MinecraftSkins/" + pName + ".png");
		try {
	        URL url = new URL("https://s3.amazonaws.com/MinecraftSkins/" + pName + ".png");
	        BufferedImage image = ImageIO.read(url);
	        
	        Image head = image.getSubimage( 8, 8, 8, 8);
	        Image hat = image.getSubimage(40, 8, 8, 8);
	        
	        // The 64x64 size matches what the server list icon expects.
	        BufferedImage finalImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_BGR);
	        finalImage.getGraphics().drawImage(head, 0, 0,  64,  64, null);
	                // The hat is drawn after the face so its overlay lies on top.
	                finalImage.getGraphics().drawImage(hat, 0, 0,  64,  64, null);
	        
	        return finalImage;
	        
	    } catch(Exception ex) {
	        ex.printStackTrace();
	      return null;
	    }
	}
}
