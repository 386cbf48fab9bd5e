// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.inventory;

public interface Inventory {
	int getSize();

	/** Stores its own copy of the item. */
	void setItem(int index, ItemStack item);

	ItemStack getItem(int index);

	/** The title. */
	String getName();
}
