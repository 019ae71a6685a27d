/*
 * Checks the refusals, argument checks and fallbacks the features rely on, using ServerFixture the
 * same way as the feature tests. This covers permission denial, missing or non-numeric arguments,
 * paging, ping placeholders for known, banned and unknown addresses, and the icon choice. It also
 * covers the chat and sign permission gates, cancelling a reset, and where the balance comes from.
 * PREFIX is the plug-in's message prefix shared by the expected replies.
 */
package me.prirafen.PowerMOTD;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The rules, branches and error paths the features rest on.
 */
class RulesTest extends ServerFixture {
    static final String PREFIX = "\u00a77[\u00a7cPower MotD\u00a77] ";

    @Test
    void everyCommandRefusesAPlayerWithoutItsNode() throws Exception {
        // Bob has no nodes and is not an operator, so every command, bare /motd included, must
        // answer with DENIED.
        run("join Bob");
        for (String command : List.of("/motd", "/motd help", "/motd reload", "/motd resetConfig", "/motd cancelConfig",
                "/motd colors", "/motd array", "/motd viewarray", "/motd addarray x", "/motd delarray 0",
                "/setmotd x", "/setpingmotd x", "/rainbow x", "/flow x", "/random x")) {
            assertEquals(DENIED, as("Bob", command), command);
        }
    }

    @Test
    void textCommandsAskForAMessageWhenGivenNone() throws Exception {
        run("join Alice", "op Alice");
        // As an operator, Alice passes every permission check, so each command reports the missing
        // argument instead.
        for (String command : List.of("/setmotd", "/setpingmotd", "/rainbow", "/flow", "/random", "/motd addarray", "/motd delarray")) {
            assertEquals(PREFIX + "\u00a74Enter a message!", as("Alice", command), command);
        }
    }

    @Test
    void viewarrayPagesByTenAndTakesANonNumberAsPageOne() throws Exception {
        List<String> messages = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {
            messages.add("m" + i);
        }
        configure("ArrayMessages", messages);
        run("join Alice", "perm Alice motd.viewarray");
        // Twelve entries make two pages of ten, so page 2 holds only indices 10 and 11.
        assertEquals("\u00a76---Array List ---\n\u00a73Message #\u00a7210: \u00a7rm10\n\u00a73Message #\u00a7211: \u00a7rm11\n"
                + "\u00a77Page [2 of 2]", as("Alice", "/motd viewarray 2"));
        // 'two' is not a number, so the first page is shown, running from index 0 to 9.
        String first = as("Alice", "/motd viewarray two");
        assertTrue(first.contains("Message #\u00a729: \u00a7rm9\n\u00a77Page [1 of 2]"), first);
        assertTrue(first.contains("Message #\u00a720: "), first);
    }

    @Test
    void delarrayIgnoresANonNumberAndReportsAnIdPastTheEnd() throws Exception {
        run("join Alice", "perm Alice motd.delarray");
        // A non-numeric ID gets no reply at all; 3 is one past the last default index, 2, so it is
        // reported missing and nothing is removed.
        assertEquals("", as("Alice", "/motd delarray first"));
        assertEquals(PREFIX + "\u00a7cArray ID# 3 not found!", as("Alice", "/motd delarray 3"));
        assertEquals(3, yml("config.yml").getStringList("ArrayMessages").size());
    }

    @Test
    void pingNamesKnownAddressesTellsBannedFromWelcomeAndCentres() throws Exception {
        // Bob's address stays known after his ban but now reads banned; %online% gives 2 in every
        // ping below.
        run("join Alice 127.0.0.2", "join Bob 127.0.0.3", "perm Alice motd.set", "Alice: /setpingmotd %player% %bannedOrWelcome% %online%", "ban Bob");
        assertEquals("Alice welcome 2 ", server.ping("127.0.0.2").getMotd());
        assertEquals("Bob banned 2 ", server.ping("127.0.0.3").getMotd());
        // An address no one joined from gets Guest and welcome.
        assertEquals("Guest welcome 2 ", server.ping("10.0.0.1").getMotd());
        // %center% pads the line, putting 26 characters before 'Hello ' in a 59-character result.
        run("Alice: /setpingmotd %center%Hello");
        String centred = server.ping("127.0.0.2").getMotd();
        assertEquals(59, centred.length());
        assertEquals(26, centred.indexOf("Hello "));
    }

    @Test
    void arrayModePicksFromTheListAndFallsBackToTheSystemMotdWhenItIsEmpty() throws Exception {
        // A one-entry list makes the array choice certain.
        configure("ArrayMessages", List.of("&aOnly %player%"));
        run("Admin: /motd array");
        assertEquals("\u00a7aOnly Guest", server.ping("10.0.0.1").getMotd());
        // An empty list makes the ping use the system MOTD; no one joined in this test, so the
        // last-joined name is empty.
        configure("ArrayMessages", List.of());
        run("Admin: /motd array");
        assertEquals("\u00a7bWelcome Guest!\n\u00a77Last joined: , it is 8:0", server.ping("10.0.0.1").getMotd());
    }

    @Test
    void iconIsTheKnownPlayersFaceOrThePlaceholder() throws Exception {
        // The folder holds char.png for unknown players and a 64x32 skin for Alice whose area from
        // (8,8) to (15,15) is solid red.
        File skins = new File(dir, "skins");
        skins.mkdirs();
        Files.copy(Paths.get("../stubs/skins/char.png"), new File(skins, "char.png").toPath());
        BufferedImage alice = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        for (int x = 8; x < 16; x++) {
            for (int y = 8; y < 16; y++) {
                alice.setRGB(x, y, 0xFFFF0000);
            }
        }
        ImageIO.write(alice, "png", new File(skins, "Alice.png"));
        run("join Alice 127.0.0.2");
        // skinUrl points at the folder as a file: URI, and the custom icon is turned on after
        // Alice's address is known.
        configure("skinUrl", skins.toURI().toString());
        configure("enabled.customServerIcon", true);
        run("ping 127.0.0.2");
        BufferedImage icon = ImageIO.read(new File(dir, "ping-icon.png"));
        // The icon is 64 pixels wide and its centre comes from the red area; the mask drops alpha
        // before comparing.
        assertEquals(64, icon.getWidth());
        assertEquals(0xFF0000, icon.getRGB(32, 32) & 0xFFFFFF);
        // An address with no known player gets its icon from char.png instead.
        run("ping 10.0.0.1");
        assertEquals(0x808080, ImageIO.read(new File(dir, "ping-icon.png")).getRGB(32, 32) & 0xFFFFFF);
    }

    @Test
    void chatChangesOnlyForOneKeywordAndCodesNeedAPermission() throws Exception {
        // Two !flow keywords in one line leave it unchanged, and &c without a colour node stays
        // raw; Alice's message 0 is her join MOTD, so 1 and 2 are the chat lines.
        run("join Alice", "perm Alice motd.flow", "Alice: a !flow b !flow c", "Alice: &cred");
        assertEquals(List.of("<Alice> a !flow b !flow c", "<Alice> &cred"), got("Alice").subList(1, 3));
        // motd.chatcolor also allows codes, and an operator gets them with no node at all.
        run("join Carol", "perm Carol motd.chatcolor", "join Dave", "op Dave");
        // Carol's first message is her own chat line, and trim drops its trailing space.
        assertEquals("<Carol> \u00a7cred \u00a72a\u00a73b", as("Carol", "&cred !flow ab").split("\n")[0].trim());
        assertEquals("<Dave> \u00a7cred", as("Dave", "&cred"));
    }

    @Test
    void signCodeZeroIsFreeOthersNeedTheNodeAndATrailingCodeStays() throws Exception {
        run("join Bob");
        // Without motd.signcolor only &0 becomes §0; a code at the end of a line has no text after
        // it and stays as typed even with the node.
        assertEquals(List.of("\u00a70zero", "&cred", "end&c"), lines(server.sign(server.player("Bob"), "&0zero|&cred|end&c|")));
        run("perm Bob motd.signcolor");
        assertEquals(List.of("\u00a70zero", "\u00a7cred", "end&c"), lines(server.sign(server.player("Bob"), "&0zero|&cred|end&c|")));
    }

    private static List<String> lines(org.bukkit.event.block.SignChangeEvent sign) {
        return List.of(sign.getLine(0), sign.getLine(1), sign.getLine(2));
    }

    @Test
    void cancelConfigStopsAPendingReset() throws Exception {
        run("join Alice", "perm Alice motd.set", "perm Alice motd.resetConfig", "Alice: /setmotd kept", "Alice: /motd resetConfig");
        assertEquals(PREFIX + "\u00a73 INFO: reset config has been canceled.", as("Alice", "/motd cancelConfig"));
        // 601 ticks pass the 600-tick delay, so a reset still pending would have restored the
        // defaults.
        for (int i = 0; i < 601; i++) {
            server.tick();
        }
        assertEquals("kept ", yml("config.yml").getString("motd.ingame"));
    }

    @Test
    void balanceComesFromVaultsEconomyOrSaysWhyNot() throws Exception {
        run("join Alice", "perm Alice motd.see");
        // Without Vault, the balance placeholder says so; setting enabled.vault to false gives a
        // different text.
        assertTrue(as("Alice", "/motd").contains("Balance: 'Vault not detected!'"));
        configure("enabled.vault", false);
        assertTrue(as("Alice", "/motd").contains("Balance: 'Vault Disabled!'"));
        configure("enabled.vault", true);
        // The restarted server has no players, so Alice joins again and gets her node back before
        // a balance is set.
        start(true);
        run("join Alice", "perm Alice motd.see", "balance Alice 12.5");
        assertTrue(as("Alice", "/motd").contains("Balance: 12.5"));
    }
}
