/*
 * Runs the Trident robot in a real Robocode engine against sample robots and checks its colours,
 * radar, movement, gun, fire power and console output from what each battle recorded. One engine
 * is created before all tests and closed after them. battle() attaches a fresh Battle listener,
 * runs the battle to its end, detaches the listener and returns the recording. The tests then read
 * the per-turn snapshots, Trident's bullet powers, its console text or the final results.
 */
package sp.Megas;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSpecification;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.util.Utils;

/**
 * Runs Trident in the real Robocode engine, from the robots folder that the build lays out.
 */
public class TridentBattleTest {
	/**
	 * Used both to pick Trident from the robot repository and to match its snapshots and results
	 * by name.
	 */
	static final String TRIDENT = "sp.Megas.Trident*";
	/**
	 * Robocode's (x,y,heading) setup: Trident at (200,300) and the enemy at (600,300), both
	 * heading 0, so they start 400 px apart on the same row.
	 */
	static final String APART = "(200,300,0),(600,300,0)";
	static RobocodeEngine engine;

	@BeforeClass
	public static void startEngine() {
		// Robots are loaded from target/robocode.
		engine = new RobocodeEngine(new File("target/robocode"));
	}

	@AfterClass
	public static void closeEngine() {
		engine.close();
	}

	/** What one battle showed: Trident and its enemy turn by turn, Trident's shots, console and results. */
	static class Battle extends BattleAdaptor {
		List<IRobotSnapshot> trident = new ArrayList<>();
		List<IRobotSnapshot> enemy = new ArrayList<>();
		/**
		 * A bullet shows up in every turn snapshot until it ends, so putIfAbsent keeps the power
		 * it was first seen with, and insertion order keeps the shots in firing order.
		 */
		Map<Integer, Double> shots = new LinkedHashMap<>();
		StringBuilder console = new StringBuilder();
		Map<String, BattleResults> results = new LinkedHashMap<>();

		/**
		 * Each turn adds one snapshot per robot, so in a two-robot battle index i of trident and
		 * enemy is the same turn.
		 */
		public void onTurnEnded(TurnEndedEvent e) {
			for (IRobotSnapshot r : e.getTurnSnapshot().getRobots()) {
				if (r.getName().equals(TRIDENT)) {
					trident.add(r);
					console.append(r.getOutputStreamSnapshot());
				} else {
					enemy.add(r);
				}
			}
			for (IBulletSnapshot b : e.getTurnSnapshot().getBullets()) {
				// Compares the owner with Trident's index from the snapshot added just above, so
				// this relies on Trident being in every turn's robot list.
				if (b.getOwnerIndex() == trident.get(trident.size() - 1).getRobotIndex()) {
					shots.putIfAbsent(b.getBulletId(), b.getPower());
				}
			}
		}

		public void onBattleCompleted(BattleCompletedEvent e) {
			for (BattleResults r : e.getIndexedResults()) {
				// A lone robot is its own team leader, which is why tests can look results up by
				// TRIDENT.
				results.put(r.getTeamLeaderName(), r);
			}
		}
	}

	/** Runs Trident against enemy; positions as Robocode takes them, or null for random ones. */
	static Battle battle(String enemy, int rounds, String positions) {
		RobotSpecification[] robots = engine.getLocalRepository(TRIDENT + "," + enemy);
		// Fails early if either robot did not load, instead of running a one-robot battle.
		assertEquals("both robots load", 2, robots.length);
		Battle battle = new Battle();
		engine.addBattleListener(battle);
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600), robots), positions, true);
		// The engine is shared across tests, so the listener is removed to keep later battles out
		// of this recording.
		engine.removeBattleListener(battle);
		return battle;
	}

	@Test
	public void startsInItsColoursAndBeatsSittingDuck() {
		Battle b = battle("sample.SittingDuck", 1, APART);
		// The body colour in the last recorded turn must be gold, RGB (255,215,0).
		assertEquals(new Color(255, 215, 0).getRGB(), b.trident.get(b.trident.size() - 1).getBodyColor());
		assertEquals(1, b.results.get(TRIDENT).getFirsts());
	}

	@Test
	public void radarStaysOnAMovingRobotOnceSeen() {
		Battle b = battle("sample.SpinBot", 1, APART);
		boolean seen = false;
		// Stops at the first turn the enemy is no longer alive, since the bearing to a dead robot
		// no longer matters.
		for (int i = 0; i < b.trident.size() && b.enemy.get(i).getState().isAlive(); i++) {
			IRobotSnapshot t = b.trident.get(i), e = b.enemy.get(i);
			// Compass bearing to the enemy is atan2(dx, dy), 0 north and clockwise; an enemy due
			// east at (600,300) gives atan2(400, 0) = π/2. The offset is normalised to (-π, π].
			double offset = Utils.normalRelativeAngle(t.getRadarHeading() - Math.atan2(e.getX() - t.getX(), e.getY() - t.getY()));
			seen |= Math.abs(offset) < 0.3;
			// Until the radar first comes within 0.3 rad it may sweep freely; after that, every
			// turn must stay within π/4 of the enemy.
			assertTrue("turn " + i + ": radar " + offset + " off the enemy", !seen || Math.abs(offset) < Math.PI / 4);
		}
		assertTrue(seen);
	}

	@Test
	public void printsEnemyFiredWhenItsEnergyDrops() {
		assertTrue(battle("sample.Fire", 1, APART).console.toString().contains("enemy fired"));
	}

	@Test
	public void staysPutUnlessTheEnemyFires() {
		// SittingDuck never fires, so Trident must stay exactly on (200,300) for the whole round;
		// against Fire it must be over 20 px from its start by recorded turn 100.
		Battle still = battle("sample.SittingDuck", 1, APART);
		for (IRobotSnapshot t : still.trident) {
			assertEquals(200, t.getX(), 0);
			assertEquals(300, t.getY(), 0);
		}
		IRobotSnapshot last = battle("sample.Fire", 1, APART).trident.get(100);
		assertTrue(Math.hypot(last.getX() - 200, last.getY() - 300) > 20);
	}

	@Test
	public void gunHitsAMovingRobot() {
		assertTrue(battle("sample.Walls", 1, APART).results.get(TRIDENT).getBulletDamage() > 0);
	}

	@Test
	public void firePowerStartsAt2Point5RisesOnHitsFallsOnMissesAndIs3Close() {
		List<Double> shots = new ArrayList<>(battle("sample.SpinBot", 1, APART).shots.values());
		assertEquals(2.5, shots.get(0), 1e-9);
		boolean rose = false, fell = false;
		for (int i = 1; i < shots.size(); i++) {
			// A rise is a step of +0.4 between consecutive shots and a fall is a step of -0.1;
			// both must appear against SpinBot.
			rose |= Math.abs(shots.get(i) - shots.get(i - 1) - 0.4) < 1e-9;
			fell |= Math.abs(shots.get(i) - shots.get(i - 1) + 0.1) < 1e-9;
		}
		assertTrue(shots.toString(), rose && fell);
		// Here the robots start 80 px apart, between (400,250) and (400,330), and the first shot
		// must have power 3.
		assertEquals(3, battle("sample.SittingDuck", 1, "(400,250,0),(400,330,0)").shots.values().iterator().next(), 1e-9);
	}

	@Test
	public void arcStatusesChangeOnceHit() {
		String console = battle("sample.RamFire", 1, APART).console.toString();
		// Drops every status line reading 0.0 or 2.0; a status line that is still left shows some
		// other value.
		assertTrue(console.replaceAll("a.getStatus = [02]\\.0\n", "").contains("a.getStatus = "));
	}

	/** The enemy straight ahead of the radar at the start, so Trident scans it during its first gun turn. */
	@Test
	public void firesAndWinsWhenItSeesTheEnemyAtOnce() {
		// Trident at (400,100) heading north with the enemy 300 px straight ahead at (400,400).
		Battle b = battle("sample.SpinBot", 1, "(400,100,0),(400,400,90)");
		assertFalse(b.console.toString().contains("SYSTEM: java"));
		assertEquals(1, b.results.get(TRIDENT).getFirsts());
	}
}
