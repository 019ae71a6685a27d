// Stand-in for a connected Minecraft client, part of the stand-in server (the real server cannot be had here).
package standin;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * A player known to the server, online or not. Every message it gets is kept and printed with its
 * name.
 */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    public final List<String> received = new ArrayList<String>();
    final Set<String> permissions = new HashSet<String>();
    InetSocketAddress address;
    boolean op;
    boolean banned;
    boolean allowFlight;
    int level;
    float exp;
    Location location = new Location(0, 64, 0);

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + "] " + message);
    }

    /** Granted nodes; an operator has every node. */
    @Override
    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return server.getWorlds().get(0);
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean isBanned() {
        return banned;
    }

    @Override
    public void chat(String message) {
        server.chat(this, message);
    }
}
