// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/** A section kept in memory; paths are split at dots into nested sections. */
public class MemorySection implements ConfigurationSection {
	private final String name;
	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	protected MemorySection(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	/** The value a getter without its own default falls back on. */
	protected Object getDefault(String path){
		return null;
	}

	/**
	 * This stub's get never falls back on defaults; only the getters without their own default do,
	 * while Bukkit's get(path) also returns the default.
	 */
	public Object get(String path){
		int dot = path.indexOf('.');
		if (dot < 0) return map.get(path);
		Object child = map.get(path.substring(0, dot));
		return child instanceof MemorySection ? ((MemorySection) child).get(path.substring(dot + 1)) : null;
	}

	private Object getOrDefault(String path){
		Object value = get(path);
		return value != null ? value : getDefault(path);
	}

	public String getString(String path){
		Object value = getOrDefault(path);
		return value != null ? value.toString() : null;
	}

	public String getString(String path, String def){
		Object value = get(path);
		return value != null ? value.toString() : def;
	}

	public int getInt(String path){
		Object value = getOrDefault(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public int getInt(String path, int def){
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public boolean getBoolean(String path){
		return Boolean.TRUE.equals(getOrDefault(path));
	}

	public boolean getBoolean(String path, boolean def){
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public double getDouble(String path, double def){
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : def;
	}

	public Map<String, Object> getValues(boolean deep){
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : map.entrySet()){
			// With deep, only leaf values are listed here, under dotted keys; Bukkit also lists
			// each nested section under its own key.
			if (deep && e.getValue() instanceof MemorySection){
				for (Map.Entry<String, Object> n : ((MemorySection) e.getValue()).getValues(true).entrySet()){
					values.put(e.getKey() + "." + n.getKey(), n.getValue());
				}
			} else {
				values.put(e.getKey(), e.getValue());
			}
		}
		return values;
	}

	public ConfigurationSection getConfigurationSection(String path){
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public ConfigurationSection createSection(String path){
		MemorySection section = new MemorySection(path.substring(path.lastIndexOf('.') + 1));
		set(path, section);
		return section;
	}

	public ConfigurationSection createSection(String path, Map<?, ?> values){
		ConfigurationSection section = createSection(path);
		for (Map.Entry<?, ?> e : values.entrySet()){
			section.set(e.getKey().toString(), e.getValue());
		}
		return section;
	}

	public void set(String path, Object value){
		int dot = path.indexOf('.');
		if (dot >= 0){
			Object child = map.get(path.substring(0, dot));
			if (!(child instanceof MemorySection)){
				if (value == null) return;
				child = createSection(path.substring(0, dot));
			}
			((MemorySection) child).set(path.substring(dot + 1), value);
		} else if (value == null){
			map.remove(path);
		} else if (value instanceof Map){
			createSection(path, (Map<?, ?>) value);
		} else {
			map.put(path, value);
		}
	}

	/** The values as nested maps, sections included, for writing out. */
	public Map<String, Object> toMap(){
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : map.entrySet()){
			Object value = e.getValue();
			out.put(e.getKey(), value instanceof MemorySection ? ((MemorySection) value).toMap() : value);
		}
		return out;
	}
}
