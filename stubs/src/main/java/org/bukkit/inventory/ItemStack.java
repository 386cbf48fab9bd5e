// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class ItemStack {
	private Material type;
	private int amount;
	private short durability;
	private ItemMeta meta;

	public ItemStack(Material type){
		this(type, 1);
	}

	public ItemStack(Material type, int amount){
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short damage){
		this.type = type;
		this.amount = amount;
		this.durability = damage;
	}

	/** Copies the type, amount, damage and meta. */
	public ItemStack(ItemStack stack){
		this(stack.type, stack.amount, stack.durability);
		this.meta = stack.meta == null ? null : stack.meta.clone();
	}

	public Material getType(){
		return type;
	}

	public int getAmount(){
		return amount;
	}

	public void setAmount(int amount){
		this.amount = amount;
	}

	public short getDurability(){
		return durability;
	}

	public void setDurability(short durability){
		this.durability = durability;
	}

	/** A copy of the meta, or a new empty one. */
	public ItemMeta getItemMeta(){
		// Bukkit gives null for AIR; here even AIR gets an empty meta.
		return meta == null ? new StandInItemMeta() : meta.clone();
	}

	public boolean setItemMeta(ItemMeta itemMeta){
		this.meta = itemMeta == null ? null : itemMeta.clone();
		return true;
	}

	public boolean hasItemMeta(){
		return meta != null;
	}

	@Override
	public String toString(){
		return type + (durability != 0 ? ":" + durability : "") + " x" + amount + (meta != null ? " " + meta : "");
	}
}
