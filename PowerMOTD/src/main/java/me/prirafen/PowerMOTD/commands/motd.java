/*
 * Handles the /motd command and its subcommands. With no arguments it shows the in-game and system
 * MOTD texts from the plugin config, after swapping configurable tokens for live values. With a
 * first argument it runs help, reload, resetConfig, cancelConfig, colors, array, viewarray,
 * addarray or delarray. Shared state lives on the Main instance: its config, message strings,
 * message list, plugin description and the resetConfig flag that resetConfigDelay reads 30 seconds
 * after a reset request. Help and reset prompts are tellraw commands dispatched from the console,
 * so they reach the sender as clickable chat text.
 */
package me.prirafen.PowerMOTD.commands;

import java.io.File;
import java.math.BigInteger;
import java.util.List;
import java.util.regex.Matcher;

import me.prirafen.PowerMOTD.Main;
import me.prirafen.PowerMOTD.PrintColors;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;

//-----------------------------------------------------------------------//
//This class is the executor for the command: /MOTD and its subcommands
//-----------------------------------------------------------------------//
public class motd implements CommandExecutor {
    /**
     * Every branch reads through this reference: the live configuration, the message and help
     * strings, the prefix, the message list, the plugin description and the resetConfig flag.
     */
    Main main; //Connection to main class
    /**
     * Kept as a field, so it holds the value from the most recent /motd call. Each /motd
     * invocation overwrites it before any subcommand is checked, and only the in-game MOTD chain
     * reads it.
     */
    private String balance;

    /**
     * Built once by Main with itself as argument. The PrintColors helper is created here so the
     * colors subcommand can reuse it.
     */
    public motd(Main main) {
        this.main = main; //Connects to Main Class
        this.printcolors = new PrintColors(main);
    }

    /**
     * Assigned in the constructor even though it is declared after it. Being final, it must be set
     * exactly once there.
     */
    private final PrintColors printcolors; //Connects to PrintColors Class

    /**
     * Returns true when a branch handled the command. It returns false when none matched, when the
     * command name is not motd, or when a player lacks motd.colors. On false, Bukkit shows the
     * command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
    {

        //Defining File names
        File configFile = new File(main.getDataFolder() + File.separator + "config" + ".yml");
        // Both files are resolved under the plugin's data folder, as config.yml and language.yml.
        File languageFile = new File(main.getDataFolder() + File.separator + "language" + ".yml");

        //Defining YAML files
        YamlConfiguration configYaml = new YamlConfiguration();
        YamlConfiguration languageYaml = new YamlConfiguration();

        // A failure to load either file prints a stack trace and does not stop the command. The
        // placeholder values below are all read from main.getConfig().
        try {
            configYaml.load(configFile);
            languageYaml.load(languageFile);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Null for the console, which gets blanks for the player-only placeholders.
        Player player = (sender instanceof Player) ? (Player) sender : null;

        //*************************************************MOTD COMMAND HANDLER***********************************************//
        if (cmd.getName().equalsIgnoreCase("motd")) {
            //MESSAGE VAULT
            if (main.getConfig().getBoolean("enabled.vault")) {
                // The balance text is settled before any subcommand check, so it runs for every
                // /motd call. It becomes a quoted notice when Vault use is disabled in config or
                // the Vault plugin is absent. It becomes an error string when no Economy service
                // is registered.
                if (main.getServer().getPluginManager().getPlugin("Vault") != null) {
                    RegisteredServiceProvider<Economy> rsp = main.getServer().getServicesManager().getRegistration(Economy.class);
                    if (rsp != null) {
                        // The balance is looked up by the sender's name through the static economy
                        // on Main. It is then formatted with %s, so a double such as 12.5 becomes
                        // "12.5".
                        balance = String.format("%s",Main.econ.getBalance(sender.getName()));
                        if (balance == null) {
                            balance = "ERROR(balance = null)";
                        }
                    }else {
                        balance= "ERROR(rsp = null)";
                    }
                }else{
                    balance = "'Vault not detected!'";
                }
            }else{
                balance = "'Vault Disabled!'";
            }
            //END MESSAGE VAULT


            if (!sender.hasPermission("motd.see") && args.length == 0) {
                sender.sendMessage(main.pmPrefix + ChatColor.DARK_RED + main.messageNoPermission);
                return true;
            }

            if (sender.hasPermission("motd.see") && args.length == 0) {
                String linefeed = System.getProperty("line.separator");

                // Every character.* token below goes to String.replaceAll, so it is read as a
                // regular expression and its replacement, but for the quoted online list, as a
                // replacement pattern. Tokens with characters such as $, ., * or \ match as
                // patterns, not literally. A missing character.* key gives null, and replaceAll
                // throws on it.
                String motd1 = main.getConfig().getString("motd.ingame"); //Required to edit in MOTD message from YML
                // The system text gets a smaller token set than the in-game text: color, time,
                // version, newline, the lastJoined config value and player name.
                String system = main.getConfig().getString("motd.system"); //Required to edit in MOTD message from YML
                // The console has no world of its own, so the time comes from the first world the
                // server lists.
                World world = (player != null
                        ? player.getWorld()
                        : main.getServer().getWorlds().get(0));
                // World time in ticks is turned into a clock reading, with 1000 ticks per hour and
                // an offset of 8 hours. For example, 6500 gives hour (6 + 8) % 24 = 14 and minute
                // 60 * 500 / 1000 = 30, shown as "14:30". 18000 gives hour 26 % 24 = 2, shown as
                // "2:0". Minutes are not zero-padded, so 13050 shows "21:3".
                long time = world.getTime();
                int hour = (int) (((time / 1000L) + 8L) % 24L);
                int min = (int) ((60L * (time % 1000L)) / 1000L);
                // The online list joins display names with ", ", for example "Alex, Steve", and
                // stays empty with nobody online. The in-game chain inserts it through
                // Matcher.quoteReplacement, so $ or \ in a display name stays literal. The chain
                // replaces the player token a second time at its end. That second pass also
                // catches the token if an earlier inserted value, such as the online list or
                // balance, contained it.
                String playerList = "";
                String CanFly = "";

                for (Player player1 : main.getServer().getOnlinePlayers()) {
                    playerList = playerList.isEmpty() ? player1.getDisplayName() : playerList + ", " + player1.getDisplayName(); //Edits into MOTD message from YML
                }
                // The console always gets the cannot-fly text, since there is no player to ask.
                if (player != null && player.getAllowFlight() == true) {
                    CanFly = main.messageCanFly;
                } else {
                    CanFly = main.messageCannotFly;
                }

                //***************************************IN GAME VARABLES**************************//
                motd1 = motd1.replaceAll(main.getConfig().getString("character.color"), "§")
                        .replaceAll(main.getConfig().getString("character.newLine"), linefeed)
                        .replaceAll(main.getConfig().getString("character.player"), sender.getName())
                        .replaceAll(main.getConfig().getString("character.time"), hour + ":" + min)
                        .replaceAll(main.getConfig().getString("character.version"), main.getServer().getBukkitVersion())
                        .replaceAll(main.getConfig().getString("character.online"), Matcher.quoteReplacement(playerList))
                        .replaceAll(main.getConfig().getString("character.exp"), player == null ? "" : player.getExp() + "")
                        .replaceAll(main.getConfig().getString("character.expLevel"), player == null ? "" : player.getLevel() + "")
                        .replaceAll(main.getConfig().getString("character.location"), player == null ? "" : player.getLocation().getBlockX() + ", " + player.getLocation().getBlockY() + ", " + player.getLocation().getBlockZ())
                        .replaceAll(main.getConfig().getString("character.locationX"), player == null ? "" : player.getLocation().getBlockX() + "")
                        .replaceAll(main.getConfig().getString("character.locationY"), player == null ? "" : player.getLocation().getBlockY() + "")
                        .replaceAll(main.getConfig().getString("character.locationZ"), player == null ? "" : player.getLocation().getBlockZ() + "")
                        .replaceAll(main.getConfig().getString("character.canFly"), CanFly + "")
                        .replaceAll(main.getConfig().getString("character.balance"), balance)
                        .replaceAll(main.getConfig().getString("character.player"), sender.getName());

                //***************************************SYSTEM VARABLES**************************//
                system = system.replaceAll(main.getConfig().getString("character.color"), "§")
                        .replaceAll(main.getConfig().getString("character.time"), hour + ":" + min)
                        .replaceAll(main.getConfig().getString("character.version"), main.getServer().getBukkitVersion())
                        .replaceAll(main.getConfig().getString("character.newLine"), linefeed)
                        .replaceAll(main.getConfig().getString("character.lastJoin"), main.getConfig().getString("lastJoined"))
                        .replaceAll(main.getConfig().getString("character.player"), sender.getName());


                //**************************IN-SYSTEM MESSAGES TO USERS 	*****************//
                sender.sendMessage(ChatColor.GOLD + "-------------------- " + ChatColor.AQUA + ChatColor.BOLD + "Power " + ChatColor.RESET + ChatColor.AQUA + " MOTD" + ChatColor.GOLD + " --------------------");
                // Each header label ends with a newline character, so the substituted text starts
                // on its own chat line.
                sender.sendMessage(ChatColor.DARK_AQUA + main.messageIngame + ":" + "\n" + ChatColor.RESET + motd1);
                sender.sendMessage(ChatColor.GOLD + "-----------------------------------------------------");
                sender.sendMessage(ChatColor.DARK_AQUA + main.messageSystem + ":" + "\n" + ChatColor.RESET + system);
                sender.sendMessage(ChatColor.GOLD + "-----------------------------------------------------");
                return true;

            }
            //*****************************MOTD HELP UI****************************//
            if (cmd.getName().equalsIgnoreCase("motd") && args[0].equalsIgnoreCase("help")) {
                if (!sender.hasPermission("motd.help")) {
                    // A sender without motd.help gets the no-permission notice only for exactly
                    // "/motd help". Any extra argument produces no message at all.
                    if (args.length == 1) {
                        sender.sendMessage(main.pmPrefix + ChatColor.DARK_RED + main.messageNoPermission);
                    }

                } else {
                    String version = main.pdf.getVersion();
                    sender.sendMessage(ChatColor.GOLD + "---------------- " + ChatColor.AQUA + ChatColor.BOLD + "Power" + ChatColor.RESET + ChatColor.AQUA + " MOTD " + version + ChatColor.GOLD + " ----------------");
                    sender.sendMessage(ChatColor.AQUA + main.messageHoverHelp);
                    sender.sendMessage(ChatColor.AQUA + main.messageClickHelp);

                    // The three pieces are glued around a label, a command and a hover text to
                    // build one tellraw JSON component. Base1 starts with a space that separates
                    // the target name from the JSON. Base2 closes the label, sets green italic
                    // styling and opens a suggest_command click, so clicking places the command in
                    // the chat box rather than running it. Base3 closes the click and opens the
                    // hover text, and each line below ends the JSON itself.
                    String TellrawBase1 = " {\"text\":\"\",\"extra\":[{\"text\":\"";
                    String TellrawBase2 = "\",\"color\":\"green\",\"italic\":\"true\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"";
                    String TellrawBase3 = "\"},\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"";

                    // The target of each tellraw is the sender's name, so only the requesting
                    // player sees these lines. The help strings from Main are placed into the JSON
                    // exactly as stored.
                    String motdInfo = "tellraw " + sender.getName() + TellrawBase1 + "/motd" + TellrawBase2 + "/motd" + TellrawBase3 + main.helpMotd + "\"}}]}";
                    String motdHelpInfo = "tellraw " + sender.getName() + TellrawBase1 + "/motd help" + TellrawBase2 + "/motd help" + TellrawBase3 + main.helpMotdHelp + "\"}}]}";
                    String motdReloadInfo = "tellraw " + sender.getName() + TellrawBase1 + "/motd reload" + TellrawBase2 + "/motd reload" + TellrawBase3 + main.helpMotdReload + "\"}}]}";
                    String motdResetConfig = "tellraw " + sender.getName() + TellrawBase1 + "/motd resetConfig" + TellrawBase2 + "/motd resetConfig " + TellrawBase3 + main.helpResetConfig + "\"}}]}";
                    String motdCancelResetConfig = "tellraw " + sender.getName() + TellrawBase1 + "/motd cancelConfig" + TellrawBase2 + "/motd cancelConfig " + TellrawBase3 + main.helpCancelConfig + "\"}}]}";
                    String motdColorsInfo = "tellraw " + sender.getName() + TellrawBase1 + "/motd colors" + TellrawBase2 + "/motd colors" + TellrawBase3 + main.helpMotdColors + "\"}}]}";
                    String toggleArrayInfo = "tellraw " + sender.getName() + TellrawBase1 + "/motd array" + TellrawBase2 + "/motd array" + TellrawBase3 + main.helpToggleArray + "\"}}]}";
                    String viewArrayInfo = "tellraw " + sender.getName() + TellrawBase1 + "/motd viewarray" + TellrawBase2 + "/motd viewarray" + TellrawBase3 + main.helpViewArray + "\"}}]}";
                    String addArrayInfo = "tellraw " + sender.getName() + TellrawBase1 + "/motd addarray <Msg>" + TellrawBase2 + "/motd addarray " + TellrawBase3 + main.helpAddArray + "\"}}]}";
                    String delArrayInfo = "tellraw " + sender.getName() + TellrawBase1 + "/motd delarray <Msg>" + TellrawBase2 + "/motd delarray " + TellrawBase3 + main.helpDelArray + "\"}}]}";
                    String setMotdInfo = "tellraw " + sender.getName() + TellrawBase1 + "/setmotd <Msg>" + TellrawBase2 + "/setmotd " + TellrawBase3 + main.helpSetMotd + "\"}}]}";
                    String setPingMotdInfo = "tellraw " + sender.getName() + TellrawBase1 + "/setpingmotd <Msg>" + TellrawBase2 + "/setpingmotd " + TellrawBase3 + main.helpSetPingMotd + "\"}}]}";
                    String rainbowInfo = "tellraw " + sender.getName() + TellrawBase1 + "/rainbow <Msg>" + TellrawBase2 + "/rainbow " + TellrawBase3 + main.helpRainbow + "\"}}]}";
                    String randomInfo = "tellraw " + sender.getName() + TellrawBase1 + "/random <Msg>" + TellrawBase2 + "/random " + TellrawBase3 + main.helpRandom + "\"}}]}";

                    //The following tellraw commands are run from the console
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), motdInfo);
                    // The console runs each tellraw in turn, so the entries appear in chat in this
                    // order, between the header and footer sent directly to the sender.
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), motdHelpInfo);
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), motdReloadInfo);
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), motdResetConfig);
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), motdCancelResetConfig);
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), motdColorsInfo);
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), toggleArrayInfo);
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), viewArrayInfo);
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), addArrayInfo);
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), delArrayInfo);
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), setMotdInfo);
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), setPingMotdInfo);
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), rainbowInfo);
                    main.getServer().dispatchCommand(main.getServer().getConsoleSender(), randomInfo);

                    sender.sendMessage(ChatColor.GOLD + "---------------------------------------------");
                }
            }
            // Both arms require exactly one argument, so "/motd reload now" matches neither and is
            // left to the later checks.
            if (!sender.hasPermission("motd.reload") && args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                sender.sendMessage(main.pmPrefix + ChatColor.DARK_RED + main.messageNoPermission);
            } else if (sender.hasPermission("motd.reload") && args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                String version = main.pdf.getVersion();
                sender.sendMessage(main.pmPrefix + ChatColor.DARK_GREEN + "Reloading Power MOTD " + version);
                sender.sendMessage(main.pmPrefix + ChatColor.DARK_GREEN + "Reloading Config.yml");
                // The file is read first and then written back. The on-disk config therefore
                // matches what is loaded before the plugin restarts.
                main.reloadConfig();
                main.saveConfig();
                sender.sendMessage(main.pmPrefix + ChatColor.DARK_GREEN + "Config.yml reloaded!");
                // The plugin is looked up by the name in its own description and then disabled and
                // re-enabled. This makes Main run its disable and enable code again with the fresh
                // config.
                PluginManager plg = Bukkit.getPluginManager();
                Plugin plugin = plg.getPlugin(main.pdf.getName());
                plg.disablePlugin(plugin);
                plg.enablePlugin(plugin);
                sender.sendMessage(main.pmPrefix + ChatColor.DARK_GREEN + "Power MOTD Reloaded!");
            }
            if(!sender.hasPermission("motd.resetConfig") && args.length == 1 && args[0].equalsIgnoreCase("resetConfig")) {
                sender.sendMessage(main.pmPrefix + ChatColor.DARK_RED + main.messageNoPermission);
            } else if(sender.hasPermission("motd.resetConfig") && args.length == 1 && args[0].equalsIgnoreCase("resetConfig")) {
                // The flag is raised before the prompt goes out. The delayed task acts on whatever
                // the flag holds when it fires, not when it was scheduled.
                main.resetConfig = true;
                String TellrawBase1 = " {\"text\":\"\",\"extra\":[{\"text\":\"";
                // Unlike the help entries, this component uses run_command. Clicking the warning
                // runs /motd cancelConfig as the clicking player, which succeeds only with
                // motd.resetConfig.
                String TellrawBase2 = "\",\"color\":\"dark_red\",\"italic\":\"true\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"";
                String TellrawBase3 = "\"},\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"";

                String msg = "tellraw " + sender.getName() + TellrawBase1 + "WARNING: reset config has been called, config resets in 30 seconds. Click this message to cancel!" + TellrawBase2 + "/motd cancelConfig" + TellrawBase3 + "Click this message to cancel!" + "\"}}]}";

                main.getServer().dispatchCommand(main.getServer().getConsoleSender(), msg);
                // Each call schedules its own task. If a reset is requested at 0 s, cancelled at
                // 10 s and requested again at 20 s, the first task fires at 30 s, finds the flag
                // true and resets the config.
                resetConfigDelay(sender);
            }

            if(!sender.hasPermission("motd.resetConfig") && args.length == 1 && args[0].equalsIgnoreCase("cancelConfig")) {
                sender.sendMessage(main.pmPrefix + ChatColor.DARK_RED + main.messageNoPermission);
            } else if(sender.hasPermission("motd.resetConfig") && args.length == 1 && args[0].equalsIgnoreCase("cancelConfig")) {
                // Clearing the shared flag makes any pending reset task do nothing when it fires.
                main.resetConfig = false;
                sender.sendMessage(main.pmPrefix + ChatColor.DARK_AQUA + " INFO: reset config has been canceled.");
            }
            // The permission is checked only for players, so the console always gets the color
            // list.
            if (args[0].equalsIgnoreCase("colors")){
                if (sender instanceof Player) {
                    if(!sender.hasPermission("motd.colors")){
                        sender.sendMessage(main.pmPrefix + ChatColor.DARK_RED + main.messageNoPermission);
                        // Returning false here, rather than true, also makes Bukkit print the
                        // command's usage after the no-permission message.
                        return false;
                    }
                }
                printcolors.printcolors(sender);
                return true;
            }
            if (args[0].equalsIgnoreCase("array")){
                if(!sender.hasPermission("motd.togglearray")) {
                    sender.sendMessage(main.pmPrefix + ChatColor.DARK_RED + main.messageNoPermission);
                }else{
                    // The value flips in the loaded configuration only, and this branch calls
                    // neither saveConfig nor a plugin restart. The change reaches disk only when a
                    // later saveConfig runs, and a reload from disk before that discards it.
                    boolean array = main.getConfig().getBoolean("enabled.systemArrayList");
                    if(array == false){
                        main.getConfig().set("enabled.systemArrayList", true);
                        sender.sendMessage(main.messageArrayOn);
                    }else{
                        if(array == true){
                            main.getConfig().set("enabled.systemArrayList", false);
                            sender.sendMessage(main.messageArrayOff);
                        }
                    }
                }
            }
            if(args[0].equalsIgnoreCase("viewarray")) {
                if (!sender.hasPermission("motd.viewarray")) {
                    sender.sendMessage(main.pmPrefix + ChatColor.DARK_RED + main.messageNoPermission);
                } else {

                    // The page defaults to 1 when no second argument is given or it is not an
                    // integer. A zero or negative page shows no messages, because the loop below
                    // skips every index outside the list.
                    int i = 1;
                    try {
                        if (args.length > 1)
                            i = Integer.parseInt(args[1]);
                    } catch (NumberFormatException e) {
                    }

                    sender.sendMessage(ChatColor.GOLD + "---Array List ---");

                    // The clock value is computed the same way as for the plain /motd view, for
                    // the time token in listed messages.
                    World world = (player != null ? player.getWorld() : main.getServer().getWorlds().get(0));
                    long time = world.getTime();
                    int hour = (int) (((time / 1000L) + 8L) % 24L);
                    int min = (int) ((60L * (time % 1000L)) / 1000L);

                    // Ten messages per page
                    for (int ii = (i - 1) * 10; ii < 10 * i; ii++)
                        if (ii >= 0 && ii < main.list.size())
                            sender.sendMessage(ChatColor.DARK_AQUA + "Message #" + ChatColor.DARK_GREEN + String.valueOf(ii) + ": " + ChatColor.RESET + main.list.get(ii)
                                    .replaceAll(main.getConfig().getString("character.color"), "§")
                                    .replaceAll(main.getConfig().getString("character.version"), main.getServer().getBukkitVersion())
                                    .replaceAll(main.getConfig().getString("character.newLine"), System.getProperty("line.separator"))
                                    .replaceAll(main.getConfig().getString("character.lastJoin"), main.getConfig().getString("lastJoined"))
                                    .replaceAll(main.getConfig().getString("character.player"), sender.getName())
                                    .replaceAll(main.getConfig().getString("character.time"), hour + ":" + min));

                    // Page count is (size - 1) / 10 truncated plus one. For example, 25 messages
                    // give 2.4, then 2, then 3 pages; 20 give 2 and an empty list 1.
                    sender.sendMessage(ChatColor.GRAY + "Page [" + String.valueOf(i) + " of " + String.valueOf(((int) Math.abs((main.list.size() - 1) / 10.0) + 1)) + "]");
                }
            }
            // Every word after "addarray" is appended with one trailing space. "/motd addarray
            // Hello world" stores "Hello world " with the tokens left raw, so they are filled in
            // whenever the message is shown.
            if (args[0].equalsIgnoreCase("addarray")) {
                if (!sender.hasPermission("motd.addarray")) {
                    sender.sendMessage(main.pmPrefix + ChatColor.DARK_RED + main.messageNoPermission);
                    return true;
                }

                if (args.length == 1) {
                    sender.sendMessage(main.pmPrefix + ChatColor.DARK_RED + main.messageEnterMessage);
                    return true;
                }

                StringBuilder builder = new StringBuilder();
                for (int i = 1; i < args.length; i++) builder.append(args[i] + " ");

                String array = builder.toString();

                // The list is read from the ArrayMessages key, extended, written back under the
                // same key and saved to disk before the plugin restarts.
                List<String> arrayList = main.getConfig().getStringList("ArrayMessages");
                arrayList.add(array);

                main.getConfig().set("ArrayMessages", arrayList);
                main.saveConfig();

                String linefeed = System.getProperty("line.separator");
                String lastJoined = main.getConfig().getString("lastJoined");
                World world = (player != null ? player.getWorld() : main.getServer().getWorlds().get(0));
                long time = world.getTime();
                int hour = (int) (((time / 1000L) + 8L) % 24L);
                int min = (int) ((60L * (time % 1000L)) / 1000L);
                String playerList = "";

                for (Player player1 : main.getServer().getOnlinePlayers())
                    playerList = playerList.isEmpty() ? player1.getDisplayName() : playerList + ", " + player1.getDisplayName();

                // Only the copy echoed to the sender gets the substitutions; the stored entry
                // keeps its tokens. The online list goes first and is quoted so its characters
                // stay literal.
                array = array
                        .replaceAll(main.getConfig().getString("character.online"), Matcher.quoteReplacement(playerList))
                        .replaceAll(main.getConfig().getString("character.player"), sender.getName())
                        .replaceAll(main.getConfig().getString("character.lastJoin"), lastJoined)
                        .replaceAll(main.getConfig().getString("character.time"), hour + ":" + min)
                        .replaceAll(main.getConfig().getString("character.color"), "§")
                        .replaceAll(main.getConfig().getString("character.version"), main.getServer().getBukkitVersion())
                        .replaceAll(main.getConfig().getString("character.newLine"), linefeed);

                sender.sendMessage(main.pmPrefix + ChatColor.GREEN + "Array added: " + ChatColor.RESET + array);

                // This is the same reload, save and disable/enable sequence as /motd reload,
                // without the progress messages.
                main.reloadConfig();
                main.saveConfig();
                PluginManager plg = Bukkit.getPluginManager();
                Plugin plugin = plg.getPlugin(main.pdf.getName());
                plg.disablePlugin(plugin);
                plg.enablePlugin(plugin);
                return true;
            }

            if (args[0].equalsIgnoreCase("delarray")) {
                if (!sender.hasPermission("motd.delarray")) {
                    sender.sendMessage(main.pmPrefix + ChatColor.DARK_RED + main.messageNoPermission);
                    return true;
                }
                if (args.length == 1) {
                    sender.sendMessage(main.pmPrefix + ChatColor.DARK_RED + main.messageEnterMessage);
                    return true;
                }

                String regex = "[0-9]+";
                List<String> arrayList = main.getConfig().getStringList("ArrayMessages");

                // Only plain digit strings pass, so negative indices are rejected. A digit string
                // beyond the int range is compared as a BigInteger and reported not found. Any
                // other text falls through to the final return with no message.
                if(args[1].matches(regex)){
                    // The index is compared as a BigInteger, so a digit string too long for an int
                    // counts as not found. It is parsed as an int only once it is known to be
                    // below the list size.
                    if(new BigInteger(args[1]).compareTo(BigInteger.valueOf(arrayList.size())) < 0){
                        // Integer.parseInt yields a primitive int, so remove picks the
                        // List.remove(int) overload and deletes by position. For example, with
                        // three entries, "/motd delarray 1" removes the second. The entry is read
                        // before removal so it can be echoed back.
                        String array = arrayList.get(Integer.parseInt(args[1]));
                        arrayList.remove(Integer.parseInt(args[1]));
                        main.getConfig().set("ArrayMessages", arrayList);
                        main.saveConfig();
                        String linefeed = System.getProperty("line.separator");
                        String lastJoined = main.getConfig().getString("lastJoined");
                        World world = (player != null ? player.getWorld() : main.getServer().getWorlds().get(0));
                        long time = world.getTime();
                        int hour = (int) (((time / 1000L) + 8L) % 24L);
                        int min = (int) ((60L * (time % 1000L)) / 1000L);
                        String playerList = "";
                        for (Player player1 : main.getServer().getOnlinePlayers())
                            playerList = playerList.isEmpty() ? player1.getDisplayName() : playerList + ", " + player1.getDisplayName();

                        // The substitution order is the same as in addarray, applied to the
                        // removed entry for display only.
                        array = array
                                .replaceAll(main.getConfig().getString("character.online"), Matcher.quoteReplacement(playerList))
                                .replaceAll(main.getConfig().getString("character.player"), sender.getName())
                                .replaceAll(main.getConfig().getString("character.lastJoin"), lastJoined)
                                .replaceAll(main.getConfig().getString("character.time"), hour + ":" + min)
                                .replaceAll(main.getConfig().getString("character.color"), "§")
                                .replaceAll(main.getConfig().getString("character.version"), main.getServer().getBukkitVersion())
                                .replaceAll(main.getConfig().getString("character.newLine"), linefeed);

                        sender.sendMessage(main.pmPrefix + ChatColor.GREEN + "Array removed: " + ChatColor.RESET + array);
                        // The shortened list was saved above. This reload, save and restart lets
                        // the plugin pick up the new list, as addarray does.
                        main.reloadConfig();
                        main.saveConfig();
                        PluginManager plg = Bukkit.getPluginManager();
                        Plugin plugin = plg.getPlugin(main.pdf.getName());
                        plg.disablePlugin(plugin);
                        plg.enablePlugin(plugin);
                        return true;
                    }
                    // Only an in-range digit string returns earlier. A digit string equal to or
                    // above the list size lands here, and a leading-zero index such as 007 is
                    // echoed back as 7.
                    sender.sendMessage(main.pmPrefix + ChatColor.RED + "Array ID# " + new BigInteger(args[1]) + " not found!");
                }
                return true;
            }

        }
        // Reached when the command name is not motd, and after help, reload, resetConfig,
        // cancelConfig, array and viewarray have run. In those cases Bukkit also shows the usage
        // text.
        return false;
    }
    // Restores the default config after 30 seconds unless it was canceled
    private void resetConfigDelay(final CommandSender sender){
        // The task runs on the main server thread after 30 * 20 = 600 ticks, which is 30 seconds
        // at Minecraft's 20 ticks per second. The sender is captured as final so the task can
        // message them when it fires.
        main.getServer().getScheduler().scheduleSyncDelayedTask(main, new Runnable() {
            @Override
            public void run() {
                // The shared flag is checked only at run time. A cancelConfig at any point before
                // then, or a later reset request, decides the outcome.
                if(main.resetConfig) {
                    File configFile = new File(main.getDataFolder(), "config.yml");
                    // The existing file is deleted first because saveDefaultConfig does not
                    // overwrite an existing config.yml. The bundled default is then written, and
                    // reloadConfig loads it into memory.
                    configFile.delete();
                    main.saveDefaultConfig();
                    main.reloadConfig();
                    sender.sendMessage(ChatColor.DARK_AQUA + "Config restored to default!");
                }
            }
        }, 30 * 20L);
    }

}
