// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent {
	public enum TeleportCause {
		COMMAND, PLUGIN
	}

	private final Player player;
	private final Location from;
	private final TeleportCause cause;

	public PlayerTeleportEvent(Player player, Location from, TeleportCause cause){
		this.player = player;
		this.from = from;
		this.cause = cause;
	}

	public Player getPlayer(){
		return player;
	}

	public Location getFrom(){
		return from;
	}

	public TeleportCause getCause(){
		return cause;
	}
}
