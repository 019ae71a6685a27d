package me.prirafen.PowerMOTD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server on a temporary folder with the plug-in loaded from its plugin.yml,
 * and runs console lines as a player would type them.
 */
abstract class ServerFixture {
    static final String DENIED = "\u00a77[\u00a7cPower MotD\u00a77] \u00a74You do not have permission to use this command!";

    @TempDir
    File dir;
    StandInServer server;
    final List<String> log = new ArrayList<String>();
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void startServer() throws Exception {
        start(false);
        Logger.getLogger("PowerMOTD").addHandler(logHandler);
    }

    @AfterEach
    void removeLogHandler() {
        Logger.getLogger("PowerMOTD").removeHandler(logHandler);
    }

    /** (Re)starts the server on the same folder, with or without the Vault stand-in. */
    void start(boolean vault) throws Exception {
        server = new StandInServer(dir, vault);
        server.enablePlugin(server.load(new File("target/classes")));
    }

    void run(String... lines) throws Exception {
        for (String line : lines) {
            server.console(line);
        }
    }

    /** What the console prints while it runs the line. */
    String console(String line) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            run(line);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    List<String> got(String player) {
        return server.player(player).received;
    }

    /** The last message the player got. */
    String last(String player) {
        return got(player).get(got(player).size() - 1);
    }

    /** What the player is sent for typing the line, one message a line. */
    String as(String player, String line) throws Exception {
        got(player).clear();
        run(player + ": " + line);
        return String.join("\n", got(player));
    }

    File file(String name) {
        return new File(dir, "plugins/PowerMOTD/" + name);
    }

    YamlConfiguration yml(String name) throws IOException {
        YamlConfiguration yml = new YamlConfiguration();
        yml.load(file(name));
        return yml;
    }

    /** Edits config.yml on disk, then an operator runs /motd reload. */
    void configure(String path, Object value) throws Exception {
        YamlConfiguration config = yml("config.yml");
        config.set(path, value);
        config.save(file("config.yml"));
        run("op Admin", "Admin: /motd reload");
    }
}
