package de.zalrarel.superluminal;

import static de.zalrarel.superluminal.WarpJobsTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The world jobs and travel between worlds, with the stand-in Multiverse-Core. */
class WorldJobsTest {
	@TempDir
	File dir;

	/** alice (op) in world, carol (op) in nether, bob in world with the given permission nodes. */
	private Console started(String... bobsNodes) throws Exception {
		Console c = new Console(dir);
		c.start();
		c.run("join alice", "op alice", "join carol nether", "op carol", "join bob");
		for (String node : bobsNodes) c.run("perm bob " + node);
		return c;
	}

	@Test
	void worldMenuShowsAccessAndSendsToTheSpawn() throws Exception {
		Console c = started("superluminal.worlds");
		// No world is known yet, so the menu is refused; carol then adds her current world,
		// nether, under the name hell.
		assertTrue(c.run("bob /world").contains("bob: §4No worlds to travel!"));
		c.run("carol /addworld hell");
		String out = c.run("bob /world");
		assertTrue(out.contains("slot 0: MOB_SPAWNER x1 \"§2hell\" [§4Access denied!]"), out);
		// With multiverse.access.nether the lore is empty, and the click sends bob to nether's
		// spawn at 0 64 0, not to a point matching where he stood.
		out = c.run("perm bob multiverse.access.nether", "bob move 5 70 5", "bob /world", "bob click 0");
		assertTrue(out.contains("slot 0: MOB_SPAWNER x1 \"§2hell\" []"), out);
		assertTrue(out.contains("bob is teleported to nether 0.0 64.0 0.0"), out);
	}

	@Test
	void addEditAndDeleteWorlds() throws Exception {
		Console c = started();
		// addworld with no name saves the current world under its own name, world, and a second
		// addworld there is refused. The rename to hell clashes with carol's world. /editworld
		// item with no type takes the item carol holds, and a bare /editworld prints the usage.
		String out = c.run("alice /addworld", "alice /addworld again", "carol /addworld hell", "alice /editworld name hell",
				"alice /editworld name home", "alice /editworld item stone 2", "carol hold diamond", "carol /editworld item",
				"alice /editworld", "alice /world");
		assertTrue(out.contains("alice: §aSaved the current world as world"), out);
		assertTrue(out.contains("alice: §4This world is already known to superluminal as world!"), out);
		assertTrue(out.contains("alice: §4There already exists a world with that name!"), out);
		assertTrue(out.contains("alice: §aThis world will now be labeled home"), out);
		assertTrue(out.contains("alice: §4That's the way to edit this world:\n /editworld name [newname]"), out);
		assertTrue(out.contains("STONE:2 x1 \"§2home\"") && out.contains("DIAMOND x1 \"§2hell\""), out);

		// delworld takes a world name, as in alice's line, or with no name removes the sender's
		// current world, as in carol's.
		out = c.run("alice /delworld home", "carol /delworld", "alice /world");
		assertTrue(out.contains("alice: §aThe world home will no longer appear in superluminal"), out);
		assertTrue(out.contains("carol: §aRemoved this world from superluminal!"), out);
		assertTrue(out.contains("alice: §4No worlds to travel!"), out);
	}

	@Test
	void aWarpInAnotherWorldNeedsItsAccess() throws Exception {
		Console c = started("superluminal.warp");
		// carol's warp at 30 64 40 in nether is listed as 50 blocks from bob, who is in world,
		// with the other world named; teleporting there needs multiverse.access.nether.
		c.run("carol move 30 64 40", "carol /setwarp red");
		String out = c.run("bob /warp", "bob click 0");
		assertTrue(out.contains("\"§9red\" [Distance:, 50 blocks in world nether]"), out);
		assertTrue(out.contains("bob: §4You may not teleport to red in world nether!"), out);
		out = c.run("perm bob multiverse.access.nether", "bob /warp", "bob click 0");
		assertTrue(out.contains("bob is teleported to nether 30.0 64.0 40.0"), out);
	}

	@Test
	void meetListsOnlyThisWorldsPlayersWhenNotGlobal() throws Exception {
		Console c = new Console(dir);
		c.config("displayGlobalPlayers: false\n");
		c.start();
		// With displayGlobalPlayers false, alice's meet menu lists bob, who shares her world, but
		// not carol in nether.
		String out = c.run("join alice", "op alice", "join bob", "join carol nether", "alice /meet");
		assertTrue(out.contains("\"§1bob\"") && !out.contains("\"§1carol\""), out);
	}

	@Test
	void stopSavesTheWorldsAndAStartLoadsThem() throws Exception {
		Console c = started();
		c.run("carol /addworld hell", "carol /editworld item compass", "stop");
		// a cost is set in worlds.yml by hand; the menu shows it
		YamlConfiguration worlds = YamlConfiguration.loadConfiguration(c.data("worlds.yml"));
		// hell.cost is written into worlds.yml while the server is stopped, so the next start
		// loads it.
		worlds.set("hell.cost", 7.5);
		worlds.save(c.data("worlds.yml"));
		c.start();
		// bob pays 7.50 of his 10 and has 2.50 left, so the second trip cannot pay and no teleport
		// follows.
		String out = c.run("join bob", "perm bob superluminal.worlds", "perm bob multiverse.access.nether", "money bob 10",
				"bob /world", "bob click 0");
		assertTrue(out.contains("slot 0: COMPASS x1 \"§2hell\" [7.50 coins]"), out);
		assertTrue(out.contains("bob: §aThe teleport withdrew 7.50 coins!") && out.contains("bob is teleported to nether"), out);
		out = c.run("bob /world", "bob click 0");
		assertTrue(out.contains("bob: §4Failed to pay the teleport fee! (Insufficient funds)"), out);
		assertEquals(0, count(out, "bob is teleported"));
	}

	@Test
	void withoutMultiverse() throws Exception {
		Console c = new Console(dir);
		c.start("Multiverse-Core");
		String out = c.run("join alice", "op alice", "join carol nether", "op carol", "carol /setwarp red",
				"alice /addworld", "alice /warp", "alice click 0");
		assertTrue(out.contains("alice: §4This function requires Multiverse!"), out);
		assertTrue(out.contains("alice: §4You need multiverse to reach red!"), out);
		assertEquals(0, count(out, "alice is teleported"));
	}
}
