/*
 * Describes a named warp point stored in a YAML section, with a location, an optional item, a
 * group, a permission and a cost kept as text. The section constructor parses these fields, and
 * toConfigSection writes them back under the lower-cased name. A location that fails to
 * deserialize is kept as its raw section, so saving does not lose it. The other constructors build
 * warps in code with an empty group, permission and cost.
 */
package de.zalrarel.superluminal;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

public class Warp {
	
	public Location loc;
	public String name;
	public ItemStack item;
	public String group;
	public String permission;
	public String cost;
	public ConfigurationSection locationConfigSection; // raw location data, written back when it could not be deserialized
	
	public Warp(ConfigurationSection config){
		this.name = config.getName().toLowerCase();
		
		this.loc = null;
		this.locationConfigSection = config.getConfigurationSection("location");		
		if (this.locationConfigSection != null){
			// Deep values are passed so Location.deserialize sees every key; on failure loc stays
			// null but the raw section is still kept.
			Map<String, Object> values = this.locationConfigSection.getValues(true); 
			
			try{
				this.loc = Location.deserialize(values);
			}catch(IllegalArgumentException e){
				Main.message("Failed to load the Location of the Warp " + this.name + " from the file warps.yml!", true);
				e.printStackTrace();
			}
		}else{
			Main.message("Failed to load the Location of the Warp " + this.name + " from the file warps.yml!", true);
		}
		
		//load Item
		this.item = null;
		ConfigurationSection itemSection = config.getConfigurationSection("item");
		if (itemSection != null){
			Material m = Material.matchMaterial(itemSection.getString("type", "")); 
			// Unlike world entries, any matched type is accepted, air included, and an unknown or
			// absent type leaves the item null.
			if (m != null){
				this.item = new ItemStack(m, 1, (short) itemSection.getInt("damage", 0));
			}else{
				Main.message("Failed to identify item type of the Warp " + this.name + " in the file warps.yml!", true);
			}
		}
		
		// Permission and group are lower-cased while cost keeps its case; all three default to
		// empty strings.
		this.permission = config.getString("permission", "").toLowerCase();
		this.cost = config.getString("cost", "");
		this.group = config.getString("group", "").toLowerCase();
	}
	
	public ConfigurationSection toConfigSection(FileConfiguration parent){
		if (parent == null)
			return null;
		ConfigurationSection cs = parent.createSection(this.name);
		cs.set("cost", this.cost);
		cs.set("permission", this.permission);
		cs.set("group", this.group);
		
		if (this.item != null){
			ConfigurationSection itemCS = cs.createSection("item");
			itemCS.set("type", this.item.getType().name());
			itemCS.set("damage", (int) this.item.getDurability());
		}
		
		// A parsed location is preferred. Otherwise the raw section kept at load is copied back,
		// and with neither no location key is written.
		if (this.loc != null){
			cs.createSection("location", this.loc.serialize());
			return cs;
		}else if (this.locationConfigSection != null){
			cs.createSection("location", this.locationConfigSection.getValues(true));
			return cs;
		}else
			return cs;
	}
	
	public Warp(Location loc, String name, ItemStack item, String group, String permission, String cost){
		this.loc = loc;
		this.name = name;
		this.item = item;
		this.group = group;
		this.permission = permission;
		this.cost = cost;
	}
	
	public Warp(Location loc, String name){
		this(loc, name, null, "", "", "");
	}
	public Warp(Location loc, String name, ItemStack item){
		this(loc, name, item, "", "", "");
	}

}
