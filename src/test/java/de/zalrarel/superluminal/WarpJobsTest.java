package de.zalrarel.superluminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The warp jobs, typed into the stand-in server as a person would. */
class WarpJobsTest {
	@TempDir
	File dir;

	/**
	 * Splitting around the part gives one more piece than there are matches, and the limit -1
	 * keeps trailing empty pieces so a match at the very end still counts. For example, "a]b]"
	 * split around "]" gives a, b and an empty piece, which is 3 pieces and so 2 matches.
	 * Pattern.quote stops the [ in parts such as "[Distance" being read as regex.
	 */
	static int count(String out, String part){
		return out.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	private Console opJoined() throws Exception {
		Console c = new Console(dir);
		c.start();
		c.run("join alice", "op alice", "join bob", "perm bob superluminal.warp");
		return c;
	}

	@Test
	void startWritesTheConfigDefaults() throws Exception {
		Console c = new Console(dir);
		String out = c.start();
		assertTrue(out.contains("[superluminal] Accelerating to superluminal, loading warps..."), out);
		assertTrue(out.contains("[superluminal] Ready to warp space!"), out);
		YamlConfiguration config = YamlConfiguration.loadConfiguration(c.data("config.yml"));
		// The other tests rely on these defaults: 0.1 per block and a % backCost give the distance
		// prices, and 120 is the meet timeout.
		assertEquals(0.1, config.getDouble("costPerBlock", 0));
		assertEquals("%", config.getString("backCost"));
		assertEquals(120, config.getInt("meetRequestTimeout"));
		assertEquals("arrow", config.getString("pageScrollItem"));
	}

	@Test
	void setwarpTakesTheHandItemAndRefusesADuplicate() throws Exception {
		Console c = new Console(dir);
		// With setHandItemWithWarp, the diamond alice holds becomes the warp's item. Names are
		// compared ignoring case and shown in lower case, so home clashes with Home and the menu
		// lists home.
		c.config("setHandItemWithWarp: true\n");
		c.start();
		String out = c.run("join alice", "op alice", "alice hold diamond", "alice /setwarp Home", "alice /setwarp home", "alice /warp");
		assertTrue(out.contains("alice: §aCreated new Warp!"), out);
		assertTrue(out.contains("alice: §4There already exists a warp with that name!"), out);
		assertTrue(out.contains("slot 0: DIAMOND x1 \"§9home\""), out);
	}

	@Test
	void warpMenusPageAndClickingAWarpTeleports() throws Exception {
		Console c = opJoined();
		List<String> lines = new ArrayList<String>();
		// Each pass adds one groupless warp and one warp in the group big, 52 of each.
		for (int i = 0; i < 52; i++){
			lines.add("alice /setwarp solo" + i);
			lines.add("alice /setwarp big" + i + " big");
		}
		c.run(lines.toArray(new String[0]));
		// 1 group and 52 groupless warps: 52 a page, then the next arrow (page+2 items)
		String out = c.run("alice /warp");
		assertTrue(out.contains("slot 0: MAP x1 \"§6big\""), out);
		// The group takes one of the page's 52 places, which leaves room for 51 loose warps; the
		// 52nd moves to page two.
		assertEquals(51, count(out, "\"§9solo"));
		assertTrue(out.contains("slot 53: ARROW x2 \"§5next page\""), out);
		out = c.run("alice click 53");
		assertEquals(1, count(out, "\"§9solo"));
		// Page two holds the one remaining warp, a previous arrow of amount 1, and no next arrow
		// because it is the last page.
		assertTrue(out.contains("slot 52: ARROW x1 \"§5previous page\""), out);
		assertFalse(out.contains("next page"), out);
		// the group: 51 a page, next, previous and close
		out = c.run("alice click 52", "alice click 0");
		assertEquals(51, count(out, "\"§9big"));
		assertTrue(out.contains("slot 52: ARROW x2 \"§5next page\"") && out.contains("slot 53: MAP x1 \"§5close group\""), out);
		out = c.run("alice click 52");
		// On the group's second page, previous moves to slot 51 while close stays at 53; clicking
		// close returns to the main menu and its title.
		assertEquals(1, count(out, "\"§9big"));
		assertTrue(out.contains("slot 51: ARROW x1 \"§5previous page\""), out);
		assertTrue(c.run("alice click 53").contains("\"§f§lWarps §7- Superluminal\""));
	}

	@Test
	void clickingAWarpTeleportsUnlessItsPermissionLacks() throws Exception {
		Console c = opJoined();
		// alice at 30 64 40 is 50 blocks from bob at the origin: sqrt(900 + 1600) = 50. The warp's
		// perm vip is checked as superluminal.warps.vip.
		c.run("alice move 30 64 40", "alice /setwarp far", "alice /editwarp far perm vip");
		String out = c.run("bob /warp", "bob click 0");
		assertTrue(out.contains("\"§9far\" [Distance: 50 blocks, §4Access denied!]"), out);
		assertTrue(out.contains("bob: §4You don't have the permission to warp to far!"), out);
		out = c.run("perm bob superluminal.warps.vip", "bob /warp", "bob click 0");
		assertTrue(out.contains("bob is teleported to world 30.0 64.0 40.0"), out);
	}

	@Test
	void editwarpChangesEachPartAndRefusesBadInput() throws Exception {
		Console c = opJoined();
		c.run("alice /setwarp home");
		// The lines test, in order: an unknown warp, a perm with a non-alphanumeric sign, a cost
		// that is not a number, 0 meaning free, 2,5 read as 2.50, no part given (usage), item
		// stone with data 3, a group set and then cleared, the position moved to 3 64 4, and a
		// rename to house.
		String out = c.run("alice /editwarp nope cost 5", "alice /editwarp home perm vip!", "alice /editwarp home cost abc",
				"alice /editwarp home cost 0", "alice /editwarp home cost 2,5", "alice /editwarp home", "alice /editwarp home item stone 3",
				"alice /editwarp home group g", "alice /editwarp home group", "alice move 3 64 4", "alice /editwarp home pos",
				"alice /editwarp home name house", "bob /warp");
		assertTrue(out.contains("alice: §4I do not remember this warp..."), out);
		assertTrue(out.contains("alice: §4The permission may only contain letters and decimals!"), out);
		assertTrue(out.contains("alice: §4Please specify the amount to price the warp"), out);
		assertTrue(out.contains("alice: §aThe warp home will be now for free!") && !out.contains("cost now 0"), out);
		assertTrue(out.contains("alice: §aThe warp home will cost now 2.50 coins"), out);
		assertTrue(out.contains("alice: /editwarp <name> <cost|group|item|name|perm|pos> [value]"), out);
		assertTrue(out.contains("alice: §aAdded warp to new group!") && out.contains("alice: §aIsolated warp from group."), out);
		// the group list is rebuilt without an empty group
		assertTrue(out.contains("bob   slot 0: STONE:3 x1 \"§9house\" [Distance: 5 blocks, Cost: 2.50 coins]"), out);
		assertFalse(out.contains("bob   slot 1:"), out);
		// a new name that another warp holds is refused, and both warps stay
		out = c.run("alice /setwarp hill", "alice /editwarp hill name house", "bob /warp");
		assertTrue(out.contains("alice: §4There already exists a warp with that name!"), out);
		// Two §9 entries, house and hill, show that the refused rename kept both warps.
		assertEquals(2, count(out, "\"§9"));
	}

	@Test
	void deletingWarpsAndEditingAndDeletingGroups() throws Exception {
		Console c = opJoined();
		// Deleting the last warp of g removes g as well; the second delete finds no warp.
		String out = c.run("alice /setwarp a g", "alice /delwarp a", "alice /delwarp a");
		assertTrue(out.contains("alice: §aThe group g vanished, it is empty!"), out);
		assertTrue(out.contains("alice: §4No need to delete this warp!"), out);

		c.run("alice /setwarp a g", "alice /setwarp b g");
		// After the rename to h, the line naming g is refused, so both warps keep cost 3. bob
		// lacks superluminal.warps.vip, so both show access denied, at 0 blocks because alice set
		// them where bob stands.
		out = c.run("alice /editwgroup g cost 3", "alice /editwgroup g item compass", "alice /editwgroup g perm vip",
				"alice /editwgroup g name h", "alice /editwgroup g cost 1", "bob /warp", "bob click 0");
		assertTrue(out.contains("All warps in the group g will now cost 3.00 coins"), out);
		assertTrue(out.contains("alice: §4This warp group does not exist!"), out);
		assertEquals(2, count(out, "COMPASS x1 \"§9"));
		assertEquals(2, count(out, "[Distance: 0 blocks, Cost: 3.00 coins, §4Access denied!]"), out);

		// the group takes one item of a stack in the hand, not the stack itself
		c.run("alice hold diamond");
		Bukkit.getPlayer("alice").getInventory().getItemInMainHand().setAmount(5);
		assertEquals(2, count(c.run("alice /editwgroup h item", "bob /warp", "bob click 0"), "DIAMOND x1 \"§9"));

		// a wrong second word keeps the group
		out = c.run("alice /delwgroup h nonsense", "alice /warp");
		assertTrue(out.contains("The second parameter con only be 'delwarps'"), out);
		assertTrue(out.contains("slot 0: MAP x1 \"§6h\""), out);
		// Without a second word, the group goes and its warps stay loose, giving two §9 items in
		// the menu.
		out = c.run("alice /delwgroup h", "alice /warp");
		assertTrue(out.contains("Removed the group h, warps are straying around."), out);
		assertEquals(2, count(out, "\"§9"));
		c.run("alice /editwarp a group k", "alice /editwarp b group k");
		// delwarps removes the group together with its warps, leaving nothing to list.
		out = c.run("alice /delwgroup k delwarps", "alice /warp");
		assertTrue(out.contains("alice: §4No warps to travel!"), out);
	}

	@Test
	void tabCompletionAndMissingPermission() throws Exception {
		Console c = opJoined();
		c.run("alice /setwarp home g", "alice /setwarp hill");
		// Only warp names starting with ho are offered, so hill is left out; the second word of
		// /setwarp completes group names.
		assertTrue(c.run("alice tab /delwarp ho").contains("alice may complete: [home]"));
		assertTrue(c.run("alice tab /setwarp x ").contains("alice may complete: [g]"));
		assertTrue(c.run("alice tab /editwgroup g p").contains("alice may complete: [perm]"));
		// bob is not op and holds only superluminal.warp, so all three admin commands are refused.
		String out = c.run("bob /setwarp mine", "bob /editwarp home cost 1", "bob /delwgroup g");
		assertEquals(3, count(out, "bob: §4That is not in your power!"));
	}

	@Test
	void aTeleportPlaysTakeOffAndLandingSounds() throws Exception {
		Console c = new Console(dir);
		c.config("playTeleportSound: true\n");
		c.start();
		String out = c.run("join alice", "op alice", "alice /setwarp home", "join bob", "perm bob superluminal.warp",
				"bob move 9 64 9", "bob /warp", "bob click 0");
		// With playTeleportSound, one teleport makes bob hear two sounds, one on leaving and one
		// on arriving.
		assertEquals(2, count(out, "bob hears ENTITY_"), out);
	}

	@Test
	void stopSavesTheWarpsAndAStartLoadsThem() throws Exception {
		Console c = opJoined();
		// bob joins in nether and is made op so he can set red there, giving warps.yml a warp in a
		// second world.
		c.run("alice /setwarp home g", "join bob nether", "op bob", "bob /setwarp red", "stop");
		String saved = new String(Files.readAllBytes(c.data("warps.yml").toPath()), "UTF-8");
		assertTrue(saved.contains("world: nether"), saved);
		// a warp in a world the server lacks now is reported and kept as it was
		assertTrue(new File(dir, "worlds/nether").delete());
		String out = c.start();
		assertTrue(out.contains("[superluminal] Failed to load the Location of the Warp red from the file warps.yml!"), out);
		out = c.run("join alice", "op alice", "alice /warp", "alice click 0");
		// alice's menu still opens group g with home inside it; the next stop writes red back with
		// world nether.
		assertTrue(out.contains("slot 0: MAP x1 \"§6g\""), out);
		assertTrue(out.contains("\"§9home\" [Distance: 0 blocks]"), out);
		c.run("stop");
		assertTrue(new String(Files.readAllBytes(c.data("warps.yml").toPath()), "UTF-8").contains("world: nether"));
	}

	@Test
	void localMenusSkipAWarpWhoseWorldIsGone() throws Exception {
		Console c = new Console(dir);
		c.config("displayGlobalWarps: false\n");
		// config has already created the data folder that this write needs. warps.yml is written
		// before start, so the plugin loads lost and old, both in a world named gone that the
		// server does not have.
		Files.write(c.data("warps.yml").toPath(), ("lost:\n  group: ''\n  location: {world: gone, x: 1.0, y: 64.0, z: 1.0, yaw: 0.0, pitch: 0.0}\n"
				+ "old:\n  group: ruins\n  location: {world: gone, x: 2.0, y: 64.0, z: 1.0, yaw: 0.0, pitch: 0.0}\n").getBytes("UTF-8"));
		c.start();
		// With displayGlobalWarps false, lost is left out. ruins still appears because keep
		// belongs to it, while old inside it is skipped.
		String out = c.run("join alice", "op alice", "alice /setwarp here", "alice /setwarp keep ruins", "alice /warp");
		assertTrue(out.contains("slot 0: MAP x1 \"§6ruins\""), out);
		assertTrue(out.contains("\"§9here\"") && !out.contains("lost"), out);
		out = c.run("alice click 0");
		assertTrue(out.contains("\"§9keep\"") && !out.contains("§9old"), out);
	}

	/**
	 * A listener for another plugin that counts the teleport events it receives.
	 */
	public static class Other implements Listener {
		int calls;

		@EventHandler
		public void on(PlayerTeleportEvent e){
			calls++;
		}
	}

	@Test
	void stopLeavesOtherPluginsListeners() throws Exception {
		Console c = new Console(dir);
		c.start();
		Other other = new Other();
		Bukkit.getServer().getPluginManager().registerEvents(other, Bukkit.getServer().getPluginManager().getPlugin("Vault"));
		c.run("stop");
		HandlerList.call(new PlayerTeleportEvent(null, null, PlayerTeleportEvent.TeleportCause.PLUGIN));
		assertEquals(1, other.calls);
	}
}
