// Stand-in for Multiverse-Core 2.5: only what the superluminal plugin calls, doing the work itself.
package com.onarandombox.MultiverseCore.api;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public interface MVDestination {
	Location getLocation(Entity entity);
}
