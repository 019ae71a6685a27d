/*
 * Builds the server-list reply for each ping: looks the pinging address up in playerData.yml to
 * get a stored player name or "Guest", fills a config template (a single motd, or a random entry
 * from the plugin's list) with world time, version, last joiner, player count and that name, and
 * sets it as the MOTD. When custom icons are enabled and the server runs in online mode, it also
 * fetches that player's skin, crops the face and hat, scales them to a 64x64 image and sets it as
 * the server icon. OnPlayerJoin fills the data read here, so an address is unknown until its
 * player has joined once.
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
	/**
	 * Shared by all pings and used only to pick a random entry from m.list.
	 */
	Random gen = new Random();//Make a new random
	Main m;
	/**
	 * Rewritten at the start of every ping; it tells the icon step whether both YAML files loaded
	 * this time.
	 */
	private boolean plrData=false;
    public OnServerPing(Main m) {
        this.m = m;
    }
	@SuppressWarnings("deprecation")
	@EventHandler(priority=EventPriority.HIGHEST, ignoreCancelled=true)
    public void onServerPing(ServerListPingEvent e) {
        
        //Plr-data load
        File playerDataFile = new File(new StringBuilder().append(m.getDataFolder()).append(File.separator).append("playerData").append(".yml").toString());
        File configFile = new File(new StringBuilder().append(m.getDataFolder()).append(File.separator).append("config").append(".yml").toString());
        YamlConfiguration playerDataYaml = new YamlConfiguration();
        YamlConfiguration configYaml = new YamlConfiguration();
        // If either file fails to load, plrData ends false and the icon step falls back to the
        // default image; when playerData.yml is the failing file the yaml stays empty, so the
        // lookup below yields "Guest".
        try{
			playerDataYaml.load(playerDataFile);
			configYaml.load(configFile);
			plrData=true;
        } catch(Exception ex){
        	m.log.warning("---Start stacktrace(FileLoading | id:1) Please paste this stacktrace on the plugin page of Power MotD---");
        	ex.printStackTrace();
        	m.log.warning("---End stacktrace(FileLoading | id:1)--");
        	plrData=false;
        }        
	      //Check for player
	      String plr = playerDataYaml.getString(new StringBuilder().append("ip.").append(m.encrypt(e.getAddress().getHostAddress())).toString());
    	  String plrName = "Guest";
	      if(plr == null){
	    	plrName = "Guest";  
	      }
	      else{
	    	plrName = plr;  
	      }
	      
	      //System-Motd code | if true
	      String motd = m.getConfig().getString("motd.system");
	      // The debug log and the server icon are nested inside this check too, so turning the
	      // system motd off disables them as well.
	      if(m.getConfig().getBoolean("enabled.system")){
	    	  if (!m.getConfig().getBoolean("enabled.systemArrayList")) {
	    		  World world = m.getServer().getWorlds().get(0);
	    		  long time = world.getTime();
	    		  int hour = (int) ((((time / 1000) + 8) % 24));
	    		  int min = (int) ((60 * (time % 1000) / 1000));
	    		  String linefeed = System.getProperty("line.separator");
	    		  String plrState="";
	    		  // The ban check runs on the resolved name, so for an unknown address it looks up
	    		  // an account literally named "Guest". Banned names get messageIsBanned and all
	    		  // others messageIsWelcome.
	    		  if (Bukkit.getOfflinePlayer(plrName) != null) {
	    			  if (Bukkit.getOfflinePlayer(plrName).isBanned())
	    				  plrState=m.messageIsBanned;//add banning message
	    			  else 
	    				  plrState=m.messageIsWelcome;	    				  
	    		  }
	    		  motd = motd.
	    				  replaceAll(m.getConfig().getString("character.color"), "§").
	    				  replaceAll(m.getConfig().getString("character.time"), (String.valueOf(hour) + ":" + min)).
	    				  replaceAll(m.getConfig().getString("character.version"), m.getServer().getBukkitVersion()).
	    				  replaceAll(m.getConfig().getString("character.newLine"), linefeed).
	    				  replaceAll(m.getConfig().getString("character.lastJoin"), m.getConfig().getString("lastJoined")).
	    				  replaceAll(m.getConfig().getString("character.online"), String.valueOf(e.getNumPlayers())).
	    				  replaceAll(m.getConfig().getString("character.player"), String.valueOf(plrName)).
	    				  replaceAll(m.getConfig().getString("character.bannedOrWelcome"), String.valueOf(plrState));
	    		  // When the center token appears it is stripped and the text is space-padded on
	    		  // both sides to width 59. Example: 39 characters gain 10 spaces on each side;
	    		  // text of 59 or more characters stays as it is. § codes count toward the length.
	    		  if(motd.contains(m.getConfig().getString("character.center"))){
	    			  motd = motd.replace(m.getConfig().getString("character.center"), "");
	    			  e.setMotd(StringUtils.center(motd, 59));
	    		  }
	    		  else 
	    			  e.setMotd(motd);
	    	  } 
	    	  else if (m.getConfig().getBoolean("enabled.systemArrayList")){//motd system array arraylist here
	    		  String linefeed = System.getProperty("line.separator");
	    		  World world = m.getServer().getWorlds().get(0);
	    		  long time = world.getTime();
	    		  int hour = (int) ((((time / 1000) + 8) % 24));
	    		  int min = (int) ((60 * (time % 1000)) / 1000);
	    		  String lastJoined= m.getConfig().getString("lastJoined");
	    		  if(!m.list.isEmpty()){//is there a list?
	    			  // nextInt(size) picks each list entry with equal chance; the isEmpty check
	    			  // keeps nextInt from getting 0, which throws.
	    			  String arrayMotd = m.list.get(gen.nextInt(m.list.size()));
	    			  arrayMotd = arrayMotd.
		    				  replaceAll(m.getConfig().getString("character.color"), "§").
		    				  replaceAll(m.getConfig().getString("character.time"), (String.valueOf(hour) + ":" + min)).
		    				  replaceAll(m.getConfig().getString("character.version"), m.getServer().getBukkitVersion()).
		    				  replaceAll(m.getConfig().getString("character.newLine"), linefeed).
		    				  replaceAll(m.getConfig().getString("character.lastJoin"), lastJoined).
		    				  replaceAll(m.getConfig().getString("character.online"), String.valueOf(e.getNumPlayers())).
		    				  replaceAll(m.getConfig().getString("character.player"), String.valueOf(plrName));
	    			  e.setMotd(arrayMotd);	    	  
	    		  }
	    		  else{//no, use normal config motd
	    			  motd = motd.
		    				  replaceAll(m.getConfig().getString("character.color"), "§").
		    				  replaceAll(m.getConfig().getString("character.time"), (String.valueOf(hour) + ":" + min)).
		    				  replaceAll(m.getConfig().getString("character.version"), m.getServer().getBukkitVersion()).
		    				  replaceAll(m.getConfig().getString("character.newLine"), linefeed).
		    				  replaceAll(m.getConfig().getString("character.lastJoin"), m.getConfig().getString("lastJoined")).
		    				  replaceAll(m.getConfig().getString("character.online"), String.valueOf(e.getNumPlayers())).
		    				  replaceAll(m.getConfig().getString("character.player"), String.valueOf(plrName));
	    			  e.setMotd(motd);
	    		  }
	    	  }
	    	  //DEBUG
		        if(m.getConfig().getBoolean("enabled.debug")){
					Date date = new Date();//Time
					// The clock is derived from epoch milliseconds, so it shows UTC; single digits
					// are padded, e.g. 3 becomes "03".
					int sec = (int) (date.getTime()/1000) % 60;
					int min = (int) ((date.getTime()/60000) % 60);
					int hour = (int) ((date.getTime()/3600000) % 24);
					String secs = new StringBuilder().append(sec).toString();
					String mins = new StringBuilder().append(min).toString();
					String hours = new StringBuilder().append(hour).toString();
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
					m.log.info(new StringBuilder().append("received ping from: ").append(e.getAddress().getHostAddress()).append(" at: ").append(timeText).toString());
				}

	    	  //Server-icon
	    	  if(m.getConfig().getBoolean("enabled.customServerIcon")&&Bukkit.getOnlineMode()){//enabled and online mode
	    		  if(plrData){//Did the plrData Load?
	    			  try{		
	    				  // The stored name for this address doubles as the skin name to fetch;
	    				  // unknown addresses get the "char" skin.
	    				  if(playerDataYaml.get(new StringBuilder().append("ip.").append(m.encrypt(e.getAddress().getHostAddress())).toString())!=null){//does it contain the ip?
	    					  Object playerDataValue = playerDataYaml.get(new StringBuilder().append("ip.").append(m.encrypt(e.getAddress().getHostAddress())).toString());//get the value of the ip
	    					  String iconName = playerDataValue.toString();//set the value as a string
	    					  e.setServerIcon(Bukkit.loadServerIcon(generateImage(iconName)));//load
	    				  }
	    				  else{
	    					  e.setServerIcon(Bukkit.loadServerIcon(generateImage("char")));//default image
	    				  }
	    			  } catch(Exception ex){
	    				  // generateImage returns null on any fetch or crop error; any exception
	    				  // here leads to one retry with the "char" skin, and if that also fails
	    				  // it is ignored and this handler sets no icon.
	    				  m.log.info("Error sending image to client(using previous one)");
	    				  try{
	    				  e.setServerIcon(Bukkit.loadServerIcon(generateImage("char")));//default image
	    				  } catch (Exception exp) { }
	    			  }
	    		  }
	    		  else{
	    			  // Without loaded data only the default "char" image is tried, and its
	    			  // failure is logged as a stack trace.
	    			  try{
	    				  e.setServerIcon(Bukkit.loadServerIcon(generateImage("char")));//default image
	    			  } catch(Exception ex){
	    				  m.log.warning("---Start stacktrace(ServerIcon | id:3) Please paste this stacktrace on the plugin page of Power MotD---");
	    				  ex.printStackTrace();
	    				  m.log.warning("---End stacktrace(ServerIcon | id:3)--");
	    			  }
	    		  }
	    	  }
	      }//System motd end
	}
	//Image builder/resizer
		public BufferedImage generateImage(String pName) {
		     try {
		          URL url = new URL(new StringBuilder().append("https://s3.amazonaws.com/MinecraftSkins/").append(pName).append(".png").toString());
		          BufferedImage image = ImageIO.read(url);
		          // Cuts the 8x8 region at (8,8) as the face and the 8x8 region at (40,8) as the
		          // hat layer.
		          Image face = image.getSubimage(8, 8, 8, 8);
		          Image hat = image.getSubimage(40, 8, 8, 8);
		          // 64x64 is the size a server-list icon takes; each 8x8 region is scaled up
		          // eightfold to fill it.
		          BufferedImage finalImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_BGR);
		          finalImage.getGraphics().drawImage(face, 0, 0, 64, 64, null);
		          // The hat is drawn after the face so it overlays it.
		          finalImage.getGraphics().drawImage(hat, 0, 0, 64, 64, null);
		          if(m.getConfig().getBoolean("enabled.debug"))
		        	  m.log.info(new StringBuilder().append("Succes sending image to client(").append(pName).append("): ").append("https://s3.amazonaws.com/MinecraftSkins/").append(pName).append(".png").toString());
		          return finalImage;
		        } catch (Exception ex) {
		          if(m.getConfig().getBoolean("enabled.debug"))
		        	  m.log.info(new StringBuilder().append("Error sending image to client(").append(pName).append("): ").append("https://s3.amazonaws.com/MinecraftSkins/").append(pName).append(".png (using previous one)").toString());
		          //nothing much I can do here
				}
		     // Reached only after an exception; callers must handle the null.
		     return null;
		}
}
