// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	private final FileConfiguration configuration;

	FileConfigurationOptions(FileConfiguration configuration){
		this.configuration = configuration;
	}

	/** With true, the defaults added so far are copied into the values that lack them. */
	public FileConfigurationOptions copyDefaults(boolean value){
		if (value) configuration.copyDefaults();
		return this;
	}
}
