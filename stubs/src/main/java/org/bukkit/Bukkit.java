// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import standin.StandInInventory;

public final class Bukkit {
	private static Server server;

	private Bukkit(){}

	public static Server getServer(){
		return server;
	}

	/** Set by the stand-in server when it starts. */
	public static void setServer(Server s){
		server = s;
	}

	public static ConsoleCommandSender getConsoleSender(){
		return server.getConsoleSender();
	}

	public static Player getPlayer(String name){
		return server.getPlayer(name);
	}

	public static Inventory createInventory(InventoryHolder owner, int size, String title){
		// The owner is dropped here; Bukkit keeps it as the holder.
		return new StandInInventory(size, title);
	}

	public static Inventory createInventory(InventoryHolder owner, InventoryType type, String title){
		return new StandInInventory(type.getDefaultSize(), title);
	}
}
