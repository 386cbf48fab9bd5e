// Stand-in for Multiverse-Core 2.5: only what the superluminal plugin calls, doing the work itself.
package com.onarandombox.MultiverseCore.destination;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

import com.onarandombox.MultiverseCore.api.MVDestination;

/** One location in a world. */
public class ExactDestination implements MVDestination {
	private final Location location;

	public ExactDestination(Location location){
		this.location = location;
	}

	public Location getLocation(Entity entity){
		return location;
	}
}
