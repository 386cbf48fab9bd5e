// Stand-in for Vault with an economy behind it: only what the superluminal plugin calls, doing the work itself.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
	String format(double amount);

	EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
