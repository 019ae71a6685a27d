// Stand-in for the Bukkit API, which no registry here serves: only the members PowerMOTD and the stand-in server call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * A plug-in's plugin.yml: its name, version, main class, authors and declared commands.
 */
public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors = new ArrayList<String>();
    private final Map<String, Object> commands = new LinkedHashMap<String, Object>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> yml = new Yaml().load(stream);
        // A missing name, version or main becomes the text "null" in this stub, where Bukkit
        // rejects such a plugin.yml with an InvalidDescriptionException.
        name = String.valueOf(yml.get("name"));
        version = String.valueOf(yml.get("version"));
        main = String.valueOf(yml.get("main"));
        if (yml.get("author") != null) {
            authors.add(yml.get("author").toString());
        }
        if (yml.get("authors") instanceof List) {
            for (Object author : (List<?>) yml.get("authors")) {
                authors.add(author.toString());
            }
        }
        if (yml.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> command : ((Map<?, ?>) yml.get("commands")).entrySet()) {
                commands.put(command.getKey().toString(), command.getValue());
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public Map<String, Object> getCommands() {
        return commands;
    }
}
