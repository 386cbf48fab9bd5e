package de.zalrarel.superluminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Costs through the stand-in Vault economy, /meet and /back. */
class EconomyJobsTest {
	/**
	 * JUnit gives each test a new empty folder, so no warps, balances or config carry over from
	 * another test.
	 */
	@TempDir
	File dir;

	/** alice (op) at 0 64 0 in world, bob at 0 64 100 with the plugin's travel nodes. */
	private Console started(String... without) throws Exception {
		Console c = new Console(dir);
		c.start(without);
		c.run("join alice", "op alice", "join bob", "bob move 0 64 100");
		// bob gets only the warp, meet and back nodes; tests add nocost or norequest themselves
		// when they need them.
		for (String node : new String[]{"warp", "meet", "back"}) c.run("perm bob superluminal." + node);
		return c;
	}

	@Test
	void warpCostsAreShownAndWithdrawn() throws Exception {
		Console c = started();
		// fixed costs 5 at any distance, while far's cost % is charged by distance: bob at z 100
		// to far at z 400 is 300 blocks, times 0.1, which gives 30.00 coins. bob's 34 pays for far
		// but leaves 4, short of fixed's 5.
		c.run("alice /setwarp fixed", "alice /editwarp fixed cost 5", "alice move 0 64 400", "alice /setwarp far",
				"alice /editwarp far cost %", "money bob 34");
		String out = c.run("bob /warp");
		assertTrue(out.contains("\"§9fixed\" [Distance: 100 blocks, Cost: 5.00 coins]"), out);
		assertTrue(out.contains("\"§9far\" [Distance: 300 blocks, Cost: 30.00 coins]"), out);
		// The test does not fix the menu order of the two warps, so it clicks whichever slot the
		// output shows holding far.
		out = c.run("bob click " + (out.indexOf("slot 0: ENDER_PEARL x1 \"§9far") > 0 ? 0 : 1), "bob /warp");
		assertTrue(out.contains("bob: §aThe teleport withdrew 30.00 coins!"), out);
		// After paying 30, bob holds 4, so the fee of 5 fails and no teleport follows.
		out = c.run("bob click " + (out.indexOf("slot 0: ENDER_PEARL x1 \"§9fixed") > 0 ? 0 : 1));
		assertTrue(out.contains("bob: §4Failed to pay the warp fee! (Insufficient funds)"), out);
		assertFalse(out.contains("bob is teleported"), out);
		// With superluminal.nocost no line shows a cost and no click withdraws, although 4 coins
		// would pay for neither warp.
		out = c.run("perm bob superluminal.nocost", "bob /warp", "bob click 0", "bob /warp", "bob click 1");
		assertFalse(out.contains("Cost:") || out.contains("withdrew"), out);
	}

	@Test
	void withoutVaultTripsAreFree() throws Exception {
		Console c = new Console(dir);
		// start returns the output captured while the server starts, so the missing Vault message
		// can be checked directly.
		assertTrue(c.start("Vault").contains("[superluminal] Unable to locate Vault, all warps will be for free!"));
		String out = c.run("join alice", "op alice", "alice /setwarp w", "alice /editwarp w cost %", "join bob",
				"perm bob superluminal.warp", "bob move 9 64 0", "bob /warp", "bob click 0");
		// bob at x 9 is 9 blocks from w; without an economy the % cost is shown as inactive and
		// the click teleports for free.
		assertTrue(out.contains("\"§9w\" [Distance: 9 blocks, §7§ocost inactive]"), out);
		assertTrue(out.contains("bob is teleported to world 0.0 64.0 0.0"), out);
	}

	@Test
	void withoutVaultAFixedCostIsSetAndNamedAsANumber() throws Exception {
		Console c = new Console(dir);
		c.start("Vault");
		String out = c.run("join alice", "op alice", "alice /setwarp a grp", "alice /setwarp b",
				"alice /editwgroup grp cost 4", "alice /editwarp b cost 2,5", "stop");
		assertTrue(out.contains("alice: §aAll warps in the group grp will now cost 4.0"), out);
		assertTrue(out.contains("alice: §aThe warp b will cost now 2.5"), out);
		assertFalse(out.contains("internal error"), out);
		YamlConfiguration warps = YamlConfiguration.loadConfiguration(c.data("warps.yml"));
		assertEquals("4", warps.getString("a.cost"));
		assertEquals("2.5", warps.getString("b.cost"));
	}

	@Test
	void meetRequestsAreSentWithdrawnAnsweredAndExpire() throws Exception {
		Console c = started();
		c.run("money bob 50");
		// The first click on alice's head sends a request; its lore prices the 100-block trip at
		// 10.00 coins.
		String out = c.run("bob /meet", "bob click 0");
		assertTrue(out.contains("slot 0: SKULL_ITEM:3 x1 \"§1alice\" head of alice [distance: 100 blocks, cost: 10.00 coins]"), out);
		assertTrue(out.contains("alice: May bob teleport to you? yes | no"), out);
		// Clicking the head again while the request is open takes it back and tells alice.
		out = c.run("bob /meet", "bob click 0");
		assertTrue(out.contains("§arequest sent]") && out.contains("alice: §abob wants no longer to meet you."), out);
		// yes is refused while no request is open; a fresh request is then declined with no.
		out = c.run("alice /meet yes bob", "bob /meet", "bob click 0", "alice /meet no bob");
		assertTrue(out.contains("alice: §4bob does no request to meet you!"), out);
		assertTrue(out.contains("bob: §4alice declined your request!"), out);
		// meetRequestTimeout defaults to 120, so after waiting 119 the request still holds: yes
		// withdraws 10 and moves bob to alice. After a full 120, the next request below expires
		// unanswered.
		out = c.run("bob /meet", "bob click 0", "wait 119", "alice /meet yes bob");
		assertTrue(out.contains("bob: §aThe teleport withdrew 10.00 coins!") && out.contains("alice: §abob arrived now!"), out);
		assertTrue(out.contains("bob is teleported to world 0.0 64.0 0.0"), out);
		out = c.run("bob move 0 64 100", "bob /meet", "bob click 0", "wait 120");
		assertTrue(out.contains("bob: §4alice didn't answered your meet request!"), out);
	}

	@Test
	void norequestTeleportsAtOnceAndPays() throws Exception {
		Console c = started();
		// With superluminal.norequest, bob pays and is teleported at once, without asking alice.
		String out = c.run("money bob 50", "perm bob superluminal.norequest", "bob /meet", "bob click 0");
		assertTrue(out.contains("bob: §aThe teleport withdrew 10.00 coins!"), out);
		assertTrue(out.contains("bob is teleported to world 0.0 64.0 0.0"), out);
	}

	@Test
	void backOpensThePayMenuOrJumpsAtOnce() throws Exception {
		Console c = started();
		// /back needs a previous location, so it fails at first. The warp to spawn moves bob from
		// z 100 to the origin, and the default backCost % then prices the 100-block return at
		// 10.00 coins in slot 2 of the pay menu.
		c.run("alice /setwarp spawn", "money bob 50");
		assertTrue(c.run("bob /back").contains("bob: §4Unable to find your previous location!"));
		String out = c.run("bob /warp", "bob click 0", "bob /back");
		assertTrue(out.contains("slot 2: EMERALD x1 \"§fPay §l§b10.00 coins\""), out);
		out = c.run("bob click 2");
		assertTrue(out.contains("bob: §aThe teleport withdrew 10.00 coins"), out);
		assertTrue(out.contains("bob is teleported to world 0.0 64.0 100.0"), out);
		// The return trip becomes the next /back target, so with nocost bob jumps straight back to
		// the origin, without a menu.
		out = c.run("perm bob superluminal.nocost", "bob /back");
		assertTrue(out.contains("bob is teleported to world 0.0 64.0 0.0"), out);
	}

	@Test
	void backIsFreeForAZeroOrInvalidCost() throws Exception {
		for (String cost : new String[]{"0", "nonsense"}){
			// Each cost gets its own subfolder because a Console links the plugin into its folder,
			// and a second link at the same path would fail. A backCost of 0 or one that is not a
			// number lets /back teleport without a pay click.
			Console c = new Console(new File(dir, cost));
			c.config("backCost: " + cost + "\n");
			c.start();
			String out = c.run("join alice", "op alice", "alice /setwarp spawn", "join bob", "perm bob superluminal.warp",
					"perm bob superluminal.back", "money bob 50", "bob move 0 64 100", "bob /warp", "bob click 0", "bob /back");
			assertTrue(out.contains("bob is teleported to world 0.0 64.0 100.0"), out);
		}
	}
}
