// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.event.inventory;

public enum InventoryType {
	CHEST(27), HOPPER(5);

	private final int size;

	InventoryType(int size){
		this.size = size;
	}

	public int getDefaultSize(){
		return size;
	}
}
