// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private static String nextName;
	private static File nextDataFolder;
	private static Map<String, String> nextCommands;

	private final String name = nextName;
	private final File dataFolder = nextDataFolder;
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private FileConfiguration config;

	/** Called by the server just before it creates a plugin: its name, data folder, and commands with their usage. */
	public static void prepare(String name, File dataFolder, Map<String, String> commands){
		nextName = name;
		nextDataFolder = dataFolder;
		nextCommands = commands;
	}

	protected JavaPlugin(){
		// Commands come from what prepare stored, so prepare must run before any plugin is
		// constructed; Bukkit builds commands from the plugin's description.
		for (Map.Entry<String, String> e : nextCommands.entrySet()){
			commands.put(e.getKey(), new PluginCommand(e.getKey(), e.getValue(), this));
		}
	}

	public final String getName(){
		return name;
	}

	public final File getDataFolder(){
		return dataFolder;
	}

	public final Server getServer(){
		return Bukkit.getServer();
	}

	public PluginCommand getCommand(String name){
		return commands.get(name.toLowerCase());
	}

	public FileConfiguration getConfig(){
		// Only the data folder's config.yml is read; Bukkit also sets the config.yml packed in the
		// plugin jar as defaults.
		if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		return config;
	}

	public void saveConfig(){
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e){
			System.err.println("Could not save config.yml of " + name + ": " + e);
		}
	}

	public void onEnable(){
	}

	public void onDisable(){
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		return false;
	}

	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args){
		return null;
	}
}
