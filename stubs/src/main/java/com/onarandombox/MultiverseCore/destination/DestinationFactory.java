// Stand-in for Multiverse-Core 2.5: only what the superluminal plugin calls, doing the work itself.
package com.onarandombox.MultiverseCore.destination;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

import com.onarandombox.MultiverseCore.MultiverseCore;
import com.onarandombox.MultiverseCore.api.MVDestination;

public class DestinationFactory {
	private final MultiverseCore plugin;

	public DestinationFactory(MultiverseCore plugin){
		this.plugin = plugin;
	}

	/** "e:WORLD:X,Y,Z" is an exact location; anything else names a world, whose spawn it is. */
	public MVDestination getDestination(String destination){
		String[] parts = destination.split(":");
		if (parts.length == 3 && parts[0].equals("e")){
			World world = Bukkit.getServer().getWorld(parts[1]);
			String[] xyz = parts[2].split(",");
			if (world != null && xyz.length == 3){
				return new ExactDestination(new Location(world,
						Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2])));
			}
		}
		// An unknown name still gives a WorldDestination; Multiverse gives InvalidDestination.
		WorldDestination world = new WorldDestination();
		world.setDestination(plugin, destination);
		return world;
	}
}
