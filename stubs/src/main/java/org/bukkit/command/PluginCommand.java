// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
	private final Plugin owner;

	public PluginCommand(String name, String usage, Plugin owner){
		super(name, usage);
		this.owner = owner;
	}

	public Plugin getPlugin(){
		return owner;
	}
}
