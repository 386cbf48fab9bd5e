// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
	/** A fresh copy on each call. */
	Location getLocation();

	World getWorld();

	boolean teleport(Location location);
}
