/*
 * Holds one world entry kept in a YAML section. The section key becomes the lower-cased name, and
 * the item type, damage, cost and target world name are read with fallbacks; toConfigSection
 * writes them back under that same key.
 */
package de.zalrarel.superluminal;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

public class SuperluminalWorld {
	
	public String name;
	public ItemStack item;
	public double cost;
	public String mvWorldName;
	
	public SuperluminalWorld(ConfigurationSection cs){
		// A null section leaves the fields at their Java defaults (null name and item), unlike the
		// no-argument constructor's empty strings.
		if (cs == null)
			return;
		
		this.name = cs.getName().toLowerCase();
		// The spawner stays as the item when the type is missing, unknown or air.
		this.item = new ItemStack(Material.MOB_SPAWNER);
		ConfigurationSection itemSection = cs.getConfigurationSection("item");
		if (itemSection != null){
			Material m = Material.matchMaterial(itemSection.getString("type", ""));
			if (m != null){		
				if (!m.equals(Material.AIR)){
					short damage;
					try {damage = (short) itemSection.getInt("damage", 0);} catch(Exception e) {damage = 0;}
					this.item = new ItemStack(m, 1, damage);
				}else{
					Main.message("The item type of the World " + this.name + " in the file worlds.yml may not be air!", true);
				}

			}else{
				Main.message("Failed to identify item type of the World " + this.name + " in the file worlds.yml!", true);
			}
		}
		
		this.cost = cs.getDouble("cost", 0);
		this.mvWorldName = cs.getString("MVWorld", "");
	}
	
	public SuperluminalWorld(){
		this.name = "";
		this.item = null;
		this.cost = 0;
		this.mvWorldName = "";
	}
	
	public ConfigurationSection toConfigSection(FileConfiguration parent){
		if (parent == null)
			return null;
		ConfigurationSection cs = parent.createSection(this.name);
		
		cs.set("item", this.item);
		cs.set("cost", this.cost);
		cs.set("MVWorld", this.mvWorldName);
		
		if (this.item != null){
			// This subsection replaces the raw stack set above, storing the type name and damage
			// in the form the constructor reads back.
			ConfigurationSection itemCS = cs.createSection("item");
			itemCS.set("type", this.item.getType().name());
			itemCS.set("damage", (int) this.item.getDurability());
		}
		
		return cs;
	}

}
