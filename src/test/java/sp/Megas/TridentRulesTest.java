/*
 * Tests the rules behind Trident's arc table, enemy-energy tracking, angle helpers and gun,
 * without running the engine. setUp empties the static arcArray and enemyMoveArray, which are
 * shared between Trident objects and would otherwise carry over between tests. It silences output,
 * installs a proxy peer and builds the arcs again. The proxy gives fixed answers for position, gun
 * heat and time, reads the body heading from the heading field, and records the gun turn in
 * gunTurn. Tests call Trident's methods directly and check the static arrays or the recorded
 * values.
 */
package sp.Megas;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

import robocode.Bullet;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

/**
 * The rules Trident's jobs rest on, without the engine. Where a rule reads the robot's own state, a
 * peer made here answers for Robocode: Trident at (400,400), heading north, gun north and still hot.
 */
public class TridentRulesTest {
	Trident trident = new Trident();
	/**
	 * NaN until doGun calls setTurnGun, so a gun turn that was never set fails the assertion.
	 */
	double gunTurn = Double.NaN;
	/**
	 * Set by turnToward before a Vector is built, because the proxy answers getBodyHeading with
	 * it.
	 */
	double heading = 0;

	@Before
	public void setUp() {
		Trident.arcArray.clear();
		Trident.enemyMoveArray.clear();
		trident.setOut(new PrintStream(new ByteArrayOutputStream()));
		trident.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IAdvancedRobotPeer.class}, (peer, method, args) -> {
					switch (method.getName()) {
					case "getX": case "getY": return 400.0;
					case "getGunHeat": return 1.0;
					case "getBodyHeading": return heading;
					case "getGraphics": return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
					case "setTurnGun": gunTurn = (Double) args[0]; return null;
					case "getTime": return 0L;
					// Any other peer call gets 0.0 if it returns double, otherwise null.
					default: return method.getReturnType() == double.class ? 0.0 : null;
					}
				}));
		trident.generateWaveArcs();
	}

	@Test
	public void generateWaveArcsBlocksTheOuterArcsAndArcOne() {
		assertEquals(50, Trident.arcArray.size());
		for (int i = 0; i < 50; i++) {
			Trident.Arc a = Trident.arcArray.get(i);
			// Index i holds progression number i - 25, so arcs run from -25 to 24, each at 0.03
			// rad per step: index 0 is -0.75 rad and index 49 is 0.72 rad.
			int pNum = i - 25;
			assertEquals(pNum, a.getProgressionNum());
			assertEquals(pNum * 0.03, a.getArc(), 1e-9);
			boolean blocked = pNum == -25 || pNum == -24 || pNum == 1 || pNum == 24;
			assertEquals("arc " + pNum, blocked ? 2 : 0, a.getStatus(), 0);
		}
	}

	@Test
	public void lowerStatusDecaysDownToZeroAndHoldsTheEndsAndMiddle() {
		Trident.arcArray.get(10).setStatus(1);
		Trident.arcArray.get(11).setStatus(0.05);
		Trident.arcArray.get(25).setStatus(0);
		// With a step of 0.1: index 10 goes from 1 to 0.9, and index 11 stays at 0.05 because a
		// full step would take it below zero. Index 26 goes from 2 to 1.9, while indexes 0, 1, 2,
		// 25, 48 and 49 read 2 afterwards, even index 25 after being set to 0.
		trident.lowerStatus(0.1);
		assertEquals(0.9, Trident.arcArray.get(10).getStatus(), 1e-9);
		assertEquals(0.05, Trident.arcArray.get(11).getStatus(), 1e-9);
		assertEquals(1.9, Trident.arcArray.get(26).getStatus(), 1e-9);
		for (int held : new int[] {0, 1, 2, 25, 48, 49}) {
			assertEquals("index " + held, 2, Trident.arcArray.get(held).getStatus(), 0);
		}
		assertEquals(0, Trident.arcArray.get(47).getStatus(), 0);
	}

	@Test
	public void hitBeforeAnyWaveStillRaisesTheEnemyEnergyBaseline() {
		trident.onHitByBullet(new HitByBulletEvent(0, new Bullet(0, 400, 400, 3, "enemy", "trident", false, 1)));
		// 109 is 100 plus the 9 energy (3 × power 3) that a robot regains in Robocode when its
		// bullet hits.
		assertEquals(109, trident.enemyLastEnergy, 1e-9);
	}

	@Test
	public void getArcByAngleCoversMinusToPlusPointSevenFive() {
		// The progression number is the floor of angle / 0.03: 0.10 gives 3.33 → 3, -0.10 gives
		// -3.33 → -4, and 0.76 gives 25, which is past the last arc, so the result is null.
		assertEquals(3, trident.getArcByAngle(0.10).getProgressionNum());
		assertEquals(-4, trident.getArcByAngle(-0.10).getProgressionNum());
		assertEquals(-25, trident.getArcByAngle(-0.749).getProgressionNum());
		assertEquals(24, trident.getArcByAngle(0.749).getProgressionNum());
		assertNull(trident.getArcByAngle(0.76));
	}

	@Test
	public void angleToIsSmallAcrossWest() {
		// Both vectors point almost due west, one just north and one just south of it, so the
		// angle between them is about 2·atan(0.01) ≈ 0.02 and not close to 2π.
		assertEquals(0.02, trident.new Vector(0, 0, -100, 1).angleTo(trident.new Vector(0, 0, -100, -1)), 1e-3);
	}

	/** The turn toward a point at compass bearing bearing, from Trident heading heading. */
	double turnToward(double heading, double bearing) {
		this.heading = heading;
		// The target is 100 px from (400,400): x uses sin and y uses cos, matching compass
		// bearings.
		return trident.new Vector(400, 400, 400 + 100 * Math.sin(bearing), 400 + 100 * Math.cos(bearing)).getBearingRadians();
	}

	@Test
	public void escapeTurnWrapsAcrossNorthAndBacksUpToAPointBehind() {
		// With heading 6.2 and bearing 0.1, the raw turn of -6.1 wraps to 0.1 + 2π - 6.2 ≈ 0.18,
		// driving forward. With heading 0.1 and bearing 3.3, the point is 3.2 rad round, past a
		// right angle, so Trident turns 3.3 - 0.1 - π ≈ 0.06 and backs up.
		assertEquals(0.1 + 2 * Math.PI - 6.2, turnToward(6.2, 0.1), 1e-9);
		assertEquals(1, trident.moveDirection);
		assertEquals(3.3 - 0.1 - Math.PI, turnToward(0.1, 3.3), 1e-9);
		assertEquals(-1, trident.moveDirection);
	}

	/** A move logged 200 px north of Trident whose enemy then went xChange east. */
	Trident.EnemyMove loggedMove(double xChange) {
		Trident.EnemyMove move = trident.new EnemyMove(0, 8, 0, enemyNorth());
		// hasUpdated marks the move as finished, with its xChange known.
		move.hasUpdated = true;
		move.xChange = xChange;
		return move;
	}

	static ScannedRobotEvent enemyNorth() {
		// Enemy with energy 100 at bearing 0 and distance 200, heading north at velocity 8.
		return new ScannedRobotEvent("enemy", 100, 0, 200, 0, 8, false);
	}

	@Test
	public void doGunAimsWhereMatchingMovesWent() {
		Trident.enemyMoveArray.add(loggedMove(100));
		trident.doGun(enemyNorth());
		// The matching move went 100 px east of a spot 200 px north, so the gun turns by
		// atan2(100, 200) ≈ 0.46 rad.
		assertEquals(Math.atan2(100, 200), gunTurn, 1e-9);
	}

	@Test
	public void doGunDropsOnlyAMoveOver400Px() {
		Trident.EnemyMove good = loggedMove(100);
		Trident.enemyMoveArray.add(good);
		Trident.enemyMoveArray.add(loggedMove(500));
		Trident.enemyMoveArray.add(good);
		trident.doGun(enemyNorth());
		// Only the 500 px move is removed; both references to the good move stay, in their order.
		assertEquals(2, Trident.enemyMoveArray.size());
		assertSame(good, Trident.enemyMoveArray.get(0));
		assertSame(good, Trident.enemyMoveArray.get(1));
	}
}
