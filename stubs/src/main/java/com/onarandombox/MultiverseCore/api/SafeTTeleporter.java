// Stand-in for Multiverse-Core 2.5: only what the superluminal plugin calls, doing the work itself.
package com.onarandombox.MultiverseCore.api;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;

import com.onarandombox.MultiverseCore.enums.TeleportResult;

public interface SafeTTeleporter {
	TeleportResult safelyTeleport(CommandSender teleporter, Entity teleportee, Location location, boolean safely);
}
