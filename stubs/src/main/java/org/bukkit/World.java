// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit;

public interface World {
	String getName();

	Location getSpawnLocation();

	void playSound(Location location, Sound sound, float volume, float pitch);
}
