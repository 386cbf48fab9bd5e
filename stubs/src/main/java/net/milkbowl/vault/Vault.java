// Stand-in for Vault with an economy behind it: only what the superluminal plugin calls, doing the work itself.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

/** Registers itself as the server's economy: a balance for each player, 0 until set. */
public class Vault extends JavaPlugin implements Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	@Override
	public void onEnable(){
		getServer().getServicesManager().register(Economy.class, this, this, ServicePriority.Normal);
	}

	public void setBalance(String player, double amount){
		balances.put(player.toLowerCase(Locale.ROOT), amount);
	}

	public double getBalance(String player){
		return balances.getOrDefault(player.toLowerCase(Locale.ROOT), 0.0);
	}

	public String format(double amount){
		return String.format(Locale.ROOT, "%.2f coins", amount);
	}

	public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount){
		double balance = getBalance(player.getName());
		if (amount < 0) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot withdraw negative funds");
		if (amount > balance) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
		setBalance(player.getName(), balance - amount);
		return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
	}
}
