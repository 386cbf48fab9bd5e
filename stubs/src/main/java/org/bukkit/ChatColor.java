// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit;

public enum ChatColor {
	GREEN('a');

	private final char code;

	ChatColor(char code){
		this.code = code;
	}

	@Override
	public String toString(){
		return "\u00a7" + code;
	}
}
