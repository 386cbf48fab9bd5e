// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
	private final HumanEntity whoClicked;
	private final Inventory clicked;
	private final ItemStack current;

	public InventoryClickEvent(HumanEntity whoClicked, Inventory clicked, ItemStack current){
		this.whoClicked = whoClicked;
		this.clicked = clicked;
		this.current = current;
	}

	public Inventory getClickedInventory(){
		return clicked;
	}

	public ItemStack getCurrentItem(){
		return current;
	}

	public HumanEntity getWhoClicked(){
		return whoClicked;
	}

	/** The stand-in moves no items on a click, so there is nothing to undo. */
	public void setCancelled(boolean cancel){
	}
}
