// Stand-in for Multiverse-Core 2.5: only what the superluminal plugin calls, doing the work itself.
package com.onarandombox.MultiverseCore.destination;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

import com.onarandombox.MultiverseCore.api.MVDestination;

/** The spawn of a world. */
public class WorldDestination implements MVDestination {
	private String worldName;

	public void setDestination(JavaPlugin plugin, String destination){
		this.worldName = destination;
	}

	public Location getLocation(Entity entity){
		World world = Bukkit.getServer().getWorld(worldName);
		return world == null ? null : world.getSpawnLocation();
	}
}
