// Stand-in for Multiverse-Core 2.5: only what the superluminal plugin calls, doing the work itself.
package com.onarandombox.MultiverseCore;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

import com.onarandombox.MultiverseCore.api.MVWorldManager;
import com.onarandombox.MultiverseCore.api.MultiverseWorld;
import com.onarandombox.MultiverseCore.api.SafeTTeleporter;
import com.onarandombox.MultiverseCore.destination.DestinationFactory;
import com.onarandombox.MultiverseCore.enums.TeleportResult;
import com.onarandombox.MultiverseCore.utils.MVPermissions;

/** Every world of the server is a Multiverse world, its alias is its name. Answers /mvtp WORLD. */
public class MultiverseCore extends JavaPlugin {
	private final Map<String, MultiverseWorld> mvWorlds = new HashMap<String, MultiverseWorld>();
	private final DestinationFactory destFactory = new DestinationFactory(this);
	private final MVPermissions permissions = new MVPermissions(this);

	private final MVWorldManager worldManager = new MVWorldManager(){
		public MultiverseWorld getMVWorld(World world){
			return world == null ? null : getMVWorld(world.getName());
		}

		public MultiverseWorld getMVWorld(String name){
			if (getServer().getWorld(name) == null) return null;
			// Any world the server has becomes a Multiverse world here on first lookup, with its
			// name as alias; Multiverse-Core itself knows only the worlds it manages.
			return mvWorlds.computeIfAbsent(name, n -> new MultiverseWorld(){
				public String getName(){
					return n;
				}

				public String getAlias(){
					return n;
				}

				public Permission getAccessPermission(){
					return new Permission("multiverse.access." + n);
				}
			});
		}

		public boolean isMVWorld(World world){
			return getMVWorld(world) != null;
		}
	};

	/** Teleports the entity, so that the host fires its teleport event. */
	private final SafeTTeleporter teleporter = (sender, entity, location, safely) ->
			entity.teleport(location) ? TeleportResult.SUCCESS : TeleportResult.FAIL_OTHER;

	public MVWorldManager getMVWorldManager(){
		return worldManager;
	}

	public DestinationFactory getDestFactory(){
		return destFactory;
	}

	public MVPermissions getMVPerms(){
		return permissions;
	}

	public SafeTTeleporter getSafeTTeleporter(){
		return teleporter;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		World world = args.length == 1 ? getServer().getWorld(args[0]) : null;
		if (!(sender instanceof Player) || world == null){
			sender.sendMessage("Usage: " + command.getUsage() + " (a world of this server)");
		} else {
			((Player) sender).teleport(world.getSpawnLocation());
		}
		return true;
	}
}
