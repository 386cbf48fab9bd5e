// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.permissions;

public class Permission {
	private final String name;

	public Permission(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}
}
