// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.plugin;

import java.io.File;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public interface Plugin {
	String getName();

	File getDataFolder();

	void onEnable();

	void onDisable();

	boolean onCommand(CommandSender sender, Command command, String label, String[] args);

	List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
