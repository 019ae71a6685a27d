/*
 * Drives each plug-in feature end to end through ServerFixture: console lines join players, grant
 * permission nodes and type commands. The assertions then read what players were sent, what a
 * server-list ping returns, what config.yml and playerData.yml hold on disk, and what the
 * PowerMOTD logger recorded. Each test starts a fresh server on its own temporary folder, so
 * joined players, permissions and pending resets never carry over between tests. Expected strings
 * use § codes wherever the plug-in has translated & codes.
 */
package me.prirafen.PowerMOTD;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * One test per feature, run as a player in the stand-in server.
 */
class FeaturesTest extends ServerFixture {

    @Test
    void startWritesTheFilesAndRegistersCommandsAndListeners() throws Exception {
        // Enabling the plug-in is enough to write the three YAML files into its folder, before any
        // player acts.
        assertTrue(file("config.yml").exists());
        assertTrue(file("language.yml").exists());
        assertTrue(file("playerData.yml").exists());
        // Each command declared in plugin.yml must have an executor; a missing one makes
        // getExecutor return null, and the failure message names the command.
        for (String command : List.of("motd", "setmotd", "setpingmotd", "rainbow", "flow", "random")) {
            assertNotNull(server.getPluginCommand(command).getExecutor(), command);
        }
        // With the default config, a join sends the in-game MOTD as the player's first message and
        // writes nothing to the log.
        run("join Alice");
        assertTrue(got("Alice").get(0).startsWith("\u00a76Welcome, \u00a7bAlice"));
        assertTrue(log.isEmpty());
        // Stopping the server disables the plug-in, which logs exactly one message.
        server.stop();
        assertEquals(List.of("Disabled"), log);
    }

    @Test
    void motdShowsBothMotdsWithThePlaceholdersFilled() throws Exception {
        // Alice gets motd.see plus a level, flight, a location and a world time, so every
        // placeholder in both MOTDs has a value.
        run("join Alice", "join Bob", "perm Alice motd.see", "set Alice level 5", "set Alice fly true",
                "set Alice loc 10.5 70 -3.2", "time 13500");
        String view = as("Alice", "/motd");
        assertTrue(view.contains("\u00a7r\u00a76Welcome, \u00a7bAlice\u00a76!\n\u00a77Online: \u00a7aAlice, Bob\n"), view);
        // The z of -3.2 shows as -4, so coordinates are floored as Location.getBlockZ does rather
        // than cut toward zero; hours and minutes print unpadded, like the 8:0 below.
        assertTrue(view.contains("It is 21:30 on 1.8.8-R0.1-SNAPSHOT. Level 5 at 10, 70, -4, you can Fly."), view);
        assertTrue(view.contains("\u00a7r\u00a7bWelcome Alice!\n\u00a77Last joined: Bob, it is 21:30"), view);
        // No '%' left in the view means no placeholder went unfilled.
        assertFalse(view.contains("%"), view);
        // For the console, %player% becomes CONSOLE, while level and location come out empty and
        // flight reads as not possible.
        String console = console("motd");
        assertTrue(console.contains("\u00a7r\u00a76Welcome, \u00a7bCONSOLE\u00a76!\n\u00a77Online: \u00a7aAlice, Bob\n"), console);
        assertTrue(console.contains("Level  at , you cannot Fly."), console);
    }

    @Test
    void helpSendsOneClickableLinePerCommand() throws Exception {
        run("join Alice", "perm Alice motd.help");
        // Lines starting with '{' are JSON chat components, one per subcommand; the header line
        // carries the version.
        List<String> help = List.of(as("Alice", "/motd help").split("\n"));
        assertTrue(help.get(0).contains("MOTD 6.4"));
        assertEquals(14, help.stream().filter(line -> line.startsWith("{")).count());
        // Each entry puts its command in the chat box on click rather than running it, and shows a
        // description on hover.
        assertTrue(help.contains("{\"text\":\"\",\"extra\":[{\"text\":\"/motd reload\",\"color\":\"green\",\"italic\":\"true\","
                + "\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/motd reload\"},"
                + "\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"Reload Power MotD\"}}]}"));
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        // configure saves the edit and has Admin run /motd reload, so the reload confirmation
        // lands among Admin's messages.
        configure("motd.ingame", "&aEdited");
        assertTrue(got("Admin").contains("\u00a77[\u00a7cPower MotD\u00a77] \u00a72Power MOTD Reloaded!"));
        run("join Bob");
        // Bob's only message is the edited MOTD, with its & code turned into a § code.
        assertEquals(List.of("\u00a7aEdited"), got("Bob"));
    }

    @Test
    void resetConfigRestoresTheDefaultsAfter600Ticks() throws Exception {
        // /setmotd stores each word followed by a space, hence the value 'changed ' checked below.
        run("join Alice", "perm Alice motd.set", "perm Alice motd.resetConfig", "Alice: /setmotd changed");
        // The reset is only scheduled; the immediate reply is a clickable warning.
        assertTrue(as("Alice", "/motd resetConfig").startsWith("{\"text\":\"\",\"extra\":[{\"text\":\"WARNING: reset config"));
        // After 599 ticks the edited value is still on disk; the 600th tick restores the packaged
        // config.yml byte for byte.
        for (int i = 0; i < 599; i++) {
            server.tick();
        }
        assertEquals("changed ", yml("config.yml").getString("motd.ingame"));
        server.tick();
        assertEquals(Files.readString(Paths.get("target/classes/config.yml")), Files.readString(file("config.yml").toPath()));
        assertTrue(got("Alice").contains("\u00a73Config restored to default!"));
    }

    @Test
    void colorsListsTheCodes() throws Exception {
        run("join Alice", "perm Alice motd.colors");
        String colors = as("Alice", "/motd colors");
        // Each line shows the raw code, then the colour's name drawn in that colour.
        assertTrue(colors.contains("&c - \u00a7cRed\n"));
        // A reset follows Magic so that the name in parentheses is not scrambled.
        assertTrue(colors.contains("&k - \u00a7kMagic\u00a7r (Magic)"));
    }

    @Test
    void arrayTogglesTheServerListBetweenSystemAndArrayMessages() throws Exception {
        run("join Alice", "perm Alice motd.togglearray");
        assertEquals("Array list is on.", as("Alice", "/motd array"));
        assertTrue(List.of("\u00a7aWelcome to the server, Guest!", "\u00a7bIt is 8:0 here.", "\u00a7eLast joined: Alice")
                .contains(server.ping("10.0.0.1").getMotd()));
        assertEquals("Array list is off.", as("Alice", "/motd array"));
        assertTrue(server.ping("10.0.0.1").getMotd().startsWith("\u00a7bWelcome Guest!"));
    }

    @Test
    void viewarrayListsTheMessages() throws Exception {
        run("join Alice", "perm Alice motd.viewarray");
        // Entries are numbered from 0 with the number in §2, and the footer counts pages of the
        // list.
        assertEquals("\u00a76---Array List ---\n"
                + "\u00a73Message #\u00a720: \u00a7r\u00a7aWelcome to the server, Alice!\n"
                + "\u00a73Message #\u00a721: \u00a7r\u00a7bIt is 8:0 here.\n"
                + "\u00a73Message #\u00a722: \u00a7r\u00a7eLast joined: Alice\n"
                + "\u00a77Page [1 of 1]", as("Alice", "/motd viewarray"));
    }

    @Test
    void addarraySavesTheMessageAndEchoesItExpanded() throws Exception {
        run("join Alice", "join Bob", "perm Alice motd.addarray");
        // The echo expands %player% and %online% for the sender, while the saved entry keeps the
        // placeholders and the trailing space; index 3 comes right after the three defaults.
        assertEquals("\u00a77[\u00a7cPower MotD\u00a77] \u00a7aArray added: \u00a7r\u00a7dHi Alice from Alice, Bob ",
                as("Alice", "/motd addarray &dHi %player% from %online%"));
        assertEquals("&dHi %player% from %online% ", yml("config.yml").getStringList("ArrayMessages").get(3));
    }

    @Test
    void delarrayRemovesTheMessageById() throws Exception {
        run("join Alice", "perm Alice motd.delarray");
        // ID 0 is the first default entry, and its echo is expanded for Alice.
        assertEquals("\u00a77[\u00a7cPower MotD\u00a77] \u00a7aArray removed: \u00a7r\u00a7aWelcome to the server, Alice!",
                as("Alice", "/motd delarray 0"));
        assertEquals(List.of("&bIt is %time% here.", "&eLast joined: %lastJoin%"), yml("config.yml").getStringList("ArrayMessages"));
    }

    @Test
    void setmotdSavesTheInGameMotd() throws Exception {
        run("join Alice", "perm Alice motd.set");
        // Unlike addarray, this echo leaves %player% unexpanded; only the MOTD sent on join fills
        // it, as Bob's message shows.
        assertEquals("\u00a77[\u00a7cPower MotD\u00a77] \u00a72MotD set to: \u00a7r\u00a7aHello %player% ", as("Alice", "/setmotd &aHello %player%"));
        assertEquals("&aHello %player% ", yml("config.yml").getString("motd.ingame"));
        run("join Bob");
        assertEquals(List.of("\u00a7aHello Bob "), got("Bob"));
        // The console gets the same unexpanded echo on standard output, ending in a newline.
        assertTrue(console("setmotd &bBy %player%").contains("MotD set to: \u00a7r\u00a7bBy %player% \n"));
    }

    @Test
    void setpingmotdSavesTheServerListMotd() throws Exception {
        run("join Alice 127.0.0.2", "perm Alice motd.set");
        assertEquals("\u00a77[\u00a7cPower MotD\u00a77] \u00a72MotD set to:\n\u00a7r\u00a7cHi Alice ", as("Alice", "/setpingmotd &cHi %player%"));
        assertEquals("&cHi %player% ", yml("config.yml").getString("motd.system"));
        assertEquals("\u00a7cHi Alice ", server.ping("127.0.0.2").getMotd());
    }

    @Test
    void rainbowMakesThePlayerChatInRainbowCodes() throws Exception {
        run("join Alice", "join Bob", "perm Alice motd.rainbow", "Alice: /rainbow hi there");
        // Letters take the codes 4, 6, e, 2, 3, 5, d in turn and spaces take none; the & codes
        // reach Bob's chat untranslated, as a line from Alice.
        assertEquals("<Alice> &4h&6i &et&2h&3e&5r&de ", last("Bob"));
    }

    @Test
    void flowMakesThePlayerChatInSuccessiveCodes() throws Exception {
        run("join Alice", "join Bob", "perm Alice motd.rainbow", "Alice: /flow hi there");
        // Same walk as /rainbow, but through codes 1 to 7 in order, with spaces again skipped.
        assertEquals("<Alice> &1h&2i &3t&4h&5e&6r&7e ", last("Bob"));
    }

    @Test
    void randomMakesThePlayerChatInChangingCodes() throws Exception {
        run("join Alice", "join Bob", "perm Alice motd.random", "Alice: /random hello");
        String said = last("Bob");
        // Each letter gets a code from 1-9 or a-f, never 0.
        assertTrue(said.matches("<Alice> &[1-9a-f]h&[1-9a-f]e&[1-9a-f]l&[1-9a-f]l&[1-9a-f]o "), said);
        // '<Alice> ' is 8 characters, so the first code sits at index 9 and each later one 3
        // further on ('&', code, letter). With 24 characters, the loop compares 9/12, 12/15, 15/18
        // and 18/21, so no two neighbouring letters share a code.
        for (int i = 9; i < said.length() - 3; i += 3) {
            assertFalse(said.charAt(i) == said.charAt(i + 3), said);
        }
    }

    @Test
    void chatKeywordsAndCodesFollowThePermissions() throws Exception {
        // chatcolors.format lets &c through as §c; the !flow keyword is dropped, and the text
        // after it flows starting from §2.
        run("join Alice", "perm Alice motd.flow", "perm Alice chatcolors.format", "Alice: &cred !flow ab");
        assertEquals("<Alice> \u00a7cred \u00a72a\u00a73b ", last("Alice"));
    }

    @Test
    void signCodesAreTranslated() throws Exception {
        run("join Alice", "perm Alice motd.signcolor");
        assertEquals("\u00a7cRed", server.sign(server.player("Alice"), "&cRed|||").getLine(0));
    }

    @Test
    void joinSendsTheMotdAndRecordsThePlayer() throws Exception {
        // Debug makes joins and pings write the log lines checked below.
        configure("enabled.debug", true);
        run("join Alice 127.0.0.2", "join Bob 127.0.0.3");
        // Each welcome lists who is online at that moment: Alice alone first, then both players.
        assertTrue(got("Alice").get(0).startsWith("\u00a76Welcome, \u00a7bAlice\u00a76!\n\u00a77Online: \u00a7aAlice\n"));
        assertTrue(got("Bob").get(0).startsWith("\u00a76Welcome, \u00a7bBob\u00a76!\n\u00a77Online: \u00a7aAlice, Bob\n"));
        // lastJoined holds the most recent joiner; playerData.yml maps the join address to the
        // name and the name to the player's UUID.
        assertEquals("Bob", yml("config.yml").getString("lastJoined"));
        assertEquals("Alice", yml("playerData.yml").getString("ip.3132372e302e302e32"));
        assertEquals(server.player("Alice").getUniqueId().toString(), yml("playerData.yml").getString("uuid.Alice"));
        // The join log ends in a two-digit hour, minute and second.
        assertTrue(log.stream().anyMatch(line -> line.matches("Player joined: Alice at: \\d\\d:\\d\\d:\\d\\d")), log.toString());
    }

    @Test
    void pingAnswersTheSystemMotdByAddress() throws Exception {
        configure("enabled.debug", true);
        run("join Alice 127.0.0.2");
        // Alice is both the owner of the pinged address and the last joiner, so her name fills
        // both places.
        assertEquals("\u00a7bWelcome Alice!\n\u00a77Last joined: Alice, it is 8:0", server.ping("127.0.0.2").getMotd());
        assertTrue(log.stream().anyMatch(line -> line.startsWith("received ping from: 127.0.0.2 at: ")), log.toString());
    }
}
