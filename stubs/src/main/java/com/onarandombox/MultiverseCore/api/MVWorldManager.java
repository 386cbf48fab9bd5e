// Stand-in for Multiverse-Core 2.5: only what the superluminal plugin calls, doing the work itself.
package com.onarandombox.MultiverseCore.api;

import org.bukkit.World;

public interface MVWorldManager {
	MultiverseWorld getMVWorld(World world);

	MultiverseWorld getMVWorld(String name);

	boolean isMVWorld(World world);
}
