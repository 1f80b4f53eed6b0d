// Stand-in for the Vault API (stubs/): only what TrustPrisonCore calls; not the real Vault.
package net.milkbowl.vault.chat;

import org.bukkit.entity.Player;

public interface Chat {
    String getPlayerPrefix(Player player);
}
