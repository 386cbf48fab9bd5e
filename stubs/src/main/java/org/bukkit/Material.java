// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit;

public enum Material {
	AIR, ARROW, COMPASS, DIAMOND, EMERALD, ENDER_PEARL, GRASS, MAP, MOB_SPAWNER, SKULL_ITEM, STONE;

	public static Material matchMaterial(String name){
		try {
			return valueOf(name.toUpperCase(java.util.Locale.ROOT).replace(' ', '_'));
		} catch (IllegalArgumentException e){
			return null;
		}
	}
}
