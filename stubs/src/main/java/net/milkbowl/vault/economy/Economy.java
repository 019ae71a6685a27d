// Stand-in for Vault's Economy API, which no registry here serves: only the member PowerMOTD calls.
package net.milkbowl.vault.economy;

public interface Economy {
    double getBalance(String playerName);
}
