// Stand-in for the Bukkit 1.12.2 host: the plain server that lets the superluminal plugin run; see ../shared/stand-ins.md.
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
	private final ItemStack[] items;
	private final String title;

	public StandInInventory(int size, String title){
		this.items = new ItemStack[size];
		this.title = title;
	}

	public int getSize(){
		return items.length;
	}

	public void setItem(int index, ItemStack item){
		items[index] = item == null ? null : new ItemStack(item);
	}

	public ItemStack getItem(int index){
		return index >= 0 && index < items.length ? items[index] : null;
	}

	public String getName(){
		return title;
	}
}
