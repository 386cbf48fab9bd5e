// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.configuration;

import java.util.Map;

public interface ConfigurationSection {
	String getName();

	Object get(String path);

	String getString(String path);

	String getString(String path, String def);

	int getInt(String path);

	int getInt(String path, int def);

	boolean getBoolean(String path);

	boolean getBoolean(String path, boolean def);

	double getDouble(String path, double def);

	Map<String, Object> getValues(boolean deep);

	ConfigurationSection getConfigurationSection(String path);

	ConfigurationSection createSection(String path);

	ConfigurationSection createSection(String path, Map<?, ?> values);

	void set(String path, Object value);
}
