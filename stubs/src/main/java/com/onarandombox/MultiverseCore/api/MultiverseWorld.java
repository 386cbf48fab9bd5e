// Stand-in for Multiverse-Core 2.5: only what the superluminal plugin calls, doing the work itself.
package com.onarandombox.MultiverseCore.api;

import org.bukkit.permissions.Permission;

public interface MultiverseWorld {
	String getName();

	String getAlias();

	/** multiverse.access.NAME */
	Permission getAccessPermission();
}
