// Stand-in for the Bukkit API, which no registry here serves: only the members PowerMOTD and the stand-in server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * A plug-in's main class. JavaPluginLoader hands it its description, data folder and class loader
 * before the subclass's own fields are initialised, so those may already read the config.
 */
public abstract class JavaPlugin implements Plugin {
    static PluginDescriptionFile nextDescription;
    static File nextDataFolder;
    static URLClassLoader nextLoader;

    private final PluginDescriptionFile description = nextDescription;
    private final File dataFolder = nextDataFolder;
    private final URLClassLoader loader = nextLoader;
    private final File configFile = new File(dataFolder, "config.yml");
    private FileConfiguration config;

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return Logger.getLogger(description.getName());
    }

    /** A file bundled in the plug-in's own jar, or null. */
    public InputStream getResource(String name) {
        try {
            URL url = loader.findResource(name);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** config.yml of the data folder, with the jar's config.yml as its defaults. */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        try (InputStream defaults = getResource("config.yml")) {
            if (defaults != null) {
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not close the jar's config.yml", e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /** Writes the jar's config.yml to the data folder unless a config.yml is there already. */
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = getResource("config.yml")) {
                Files.copy(in, configFile.toPath());
            } catch (IOException e) {
                getLogger().log(Level.SEVERE, "Could not save config.yml to " + configFile, e);
            }
        }
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
