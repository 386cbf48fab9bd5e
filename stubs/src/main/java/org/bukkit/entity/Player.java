// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.permissions.Permission;

public interface Player extends HumanEntity, OfflinePlayer {
	boolean performCommand(String command);

	void playSound(Location location, Sound sound, float volume, float pitch);

	boolean hasPermission(Permission permission);
}
