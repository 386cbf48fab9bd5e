// Stand-in for Multiverse-Core 2.5: only what the superluminal plugin calls, doing the work itself.
package com.onarandombox.MultiverseCore.utils;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;

import com.onarandombox.MultiverseCore.MultiverseCore;
import com.onarandombox.MultiverseCore.api.MVDestination;
import com.onarandombox.MultiverseCore.api.MultiverseWorld;

public class MVPermissions {
	private final MultiverseCore plugin;

	public MVPermissions(MultiverseCore plugin){
		this.plugin = plugin;
	}

	/** Whether the sender holds the access permission of the destination's world. */
	public boolean canEnterDestination(CommandSender sender, MVDestination destination){
		Location location = destination == null ? null : destination.getLocation(sender instanceof Entity ? (Entity) sender : null);
		MultiverseWorld world = location == null ? null : plugin.getMVWorldManager().getMVWorld(location.getWorld());
		return world != null && sender.hasPermission(world.getAccessPermission().getName());
	}
}
