// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
	private final MemorySection defaults = new MemorySection(""){};
	private final FileConfigurationOptions options = new FileConfigurationOptions(this);

	protected FileConfiguration(){
		super("");
	}

	public void addDefault(String path, Object value){
		defaults.set(path, value);
	}

	@Override
	protected Object getDefault(String path){
		return defaults.get(path);
	}

	public FileConfigurationOptions options(){
		return options;
	}

	/**
	 * Copies only the defaults present when options().copyDefaults(true) runs; Bukkit keeps a flag
	 * instead.
	 */
	void copyDefaults(){
		for (Map.Entry<String, Object> e : defaults.getValues(true).entrySet()){
			if (get(e.getKey()) == null) set(e.getKey(), e.getValue());
		}
	}

	public abstract void save(File file) throws IOException;
}
