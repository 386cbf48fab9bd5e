// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	/** Runs the task once, after the delay in ticks (20 a second). */
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
}
