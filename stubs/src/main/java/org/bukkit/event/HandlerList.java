// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** The listeners registered on the server, each with the plugin that registered it. */
public class HandlerList {
	private static final List<Object[]> registered = new ArrayList<Object[]>();

	public static void register(Listener listener, Plugin plugin){
		registered.add(new Object[]{listener, plugin});
	}

	public static void unregisterAll(){
		registered.clear();
	}

	public static void unregisterAll(Plugin plugin){
		registered.removeIf(r -> r[1] == plugin);
	}

	/** Calls each public @EventHandler method whose parameter takes the event. */
	public static void call(Object event){
		for (Object[] r : new ArrayList<Object[]>(registered)){
			for (Method m : r[0].getClass().getMethods()){
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1
						&& m.getParameterTypes()[0].isInstance(event)){
					m.setAccessible(true);
					try {
						m.invoke(r[0], event);
					} catch (IllegalAccessException e){
						throw new IllegalStateException(e);
					} catch (InvocationTargetException e){
						// Bukkit logs a failing handler and goes on; this rethrows its cause.
						throw new RuntimeException(e.getCause());
					}
				}
			}
		}
	}
}
