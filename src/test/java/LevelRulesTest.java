import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules a level rests on, in levels loaded from the real map files by the Loader; the game loop idles and the test
 * runs the level's frames itself (each as the loop runs one: the HUD updates and draws the level).
 */
@RunWith(MidletRunner.class)
public class LevelRulesTest {
	@BeforeClass
	public static void idleTheLoop() throws Exception {
		Play.waitFor(LanguageMenu.class);
		// Pausing the canvas stops the loop from running frames beside the test. The sleep lets a
		// running frame finish.
		Field paused = GameCanvas.class.getDeclaredField("paused");
		paused.setAccessible(true);
		paused.setBoolean(GameMidlet.gameCanvas, true);
		Play.sleep(200);
	}

	private static void frames(float seconds) {
		Graphics g = ((GameCanvas) GameMidlet.gameCanvas).getGraphics();
		// Each frame is a tenth of a second (render with 100), so frames(1) runs 10.
		for (int i = 0; i < seconds * 10; i++)
			Play.view().render(g, 100);
	}

	/** a level started as the map selection's Start does it, loaded by the Loader, running after the first key */
	private static GameLevel start(String map, int mode, int difficulty) {
		MainMenuScreen2 view = Play.view();
		GameLevel level = new GameLevel(view, GameMidlet.gameCanvas.midlet);
		level.difficulty = difficulty;
		level.gameMode = mode;
		level.mapName = map;
		// Mode 0 uses the map's own name as the secondary name. Every other mode adds "_extended".
		level.secondaryName = mode == 0 ? map : map + "_extended";
		view.level = level;
		((Loader) view.scene.showScreen(ScreenManager2.loadingId)).start();
		// Gives the Loader up to 50 frames to show the level's view.
		for (int i = 0; i < 50 && (level.view == null || Play.screen() != level.view); i++)
			frames(0.1F);
		assertSame(level.view, Play.screen());
		key(0x100000); // the first key
		return level;
	}

	/** a key press, as the loop hands it on */
	private static void key(int bit) {
		InputFlags.pressFlags = bit;
		Play.view().onPress(-1, -1);
		// Cleared again so later frames don't see the key as still pressed.
		InputFlags.pressFlags = 0;
	}

	/** runs frames until the level has the given number of walkers */
	private static PathWalker walkers(GameLevel level, int count) {
		for (int i = 0; i < 300 && level.enemies.size() < count; i++)
			frames(0.1F);
		// Throws an index error if the count was not reached within 300 frames.
		return (PathWalker) level.enemies.elementAt(count - 1);
	}

	/** a tower built as the HUD builds it */
	private static Tower build(GameLevel level, int type, int x, int y) {
		Tower tower = new Tower((TowerType) GameLevel.getTowerTemplates().elementAt(type), level);
		tower.tileIndex = level.tileIndex(x, y);
		// Tiles are 48 pixels, and the tower stands at the tile centre: tile 1 gives 72.
		tower.x = x * 48 + 24;
		tower.y = y * 48 + 24;
		level.buildTower(tower);
		return tower;
	}

	private static Object get(Object owner, String name) {
		return Play.field(owner, name);
	}

	private static void assertTile(int x, int y, Object step) {
		assertEquals(x + "," + y, ((Point2) step).x + "," + ((Point2) step).y);
	}

	private static boolean passes(Vector path, int x, int y) {
		for (int i = 0; i < path.size(); i++) {
			Point2 step = (Point2) path.elementAt(i);
			if (step.x == x && step.y == y)
				return true;
		}
		return false;
	}

	@Test
	public void walkersTakeTheShortestWayToTheGoalAndGoRoundANewTower() {
		GameLevel level = start("grasslands", 0, 1);
		PathWalker walker = walkers(level, 1);
		Vector path = walker.waypoints;
		assertEquals(15, path.size()); // (3,0) to (4,13): 14 steps
		assertTile(3, 0, path.lastElement()); // from the spawn
		assertTile(4, 13, path.firstElement()); // to the goal
		// Waypoints run from the goal at 0 up to the spawn. waypointIndex counts down, so lower
		// indexes lie ahead.
		Point2 ahead = (Point2) path.elementAt(walker.waypointIndex - 3);
		build(level, 0, ahead.x, ahead.y);
		assertFalse(passes(walker.waypoints, ahead.x, ahead.y));
		assertTile(4, 13, walker.waypoints.firstElement());
		// Waits for a life to be lost (20 to 19), which proves the walker got round the tower to
		// the goal.
		for (int i = 0; i < 300 && level.playerState.z == 20; i++)
			frames(0.1F);
		assertEquals(19, level.playerState.z);
		for (int x = 1; x <= 5; x++)
			build(level, 0, x, 7); // a wall open at (6,7)
		final GameLevel at = level;
		defend(level, 5000, new Condition() { // up to the first flying walkers (wave 8)
			public boolean holds() {
				// A walker whose enemyType.type is OFF is taken as a flying one.
				return at.enemies.size() > 0 && ((PathWalker) at.enemies.lastElement()).enemyType.type == ToggleState.OFF;
			}
		});
		Vector flight = ((PathWalker) level.enemies.lastElement()).waypoints;
		assertEquals(15, flight.size()); // straight over the wall
		assertTrue(passes(flight, 3, 7) || passes(flight, 4, 7));
	}

	@Test
	public void buildingIsRefusedOffTheBuildAreaOnTakenTilesAndWhereItCutsThePathOrTrapsAWalker() throws Exception {
		GameLevel level = start("grasslands", 0, 1);
		assertFalse(level.canBuildAt(level.tileIndex(0, 5))); // the edge
		assertFalse(level.canBuildAt(level.tileIndex(2, 4))); // a rock
		assertTrue(level.canBuildAt(level.tileIndex(1, 5)));
		build(level, 0, 1, 5);
		assertFalse(level.canBuildAt(level.tileIndex(1, 5))); // a tower
		assertFalse(level.canBuildAt(level.tileIndex(3, 1))); // the spawn's only way out
		assertFalse(level.canBuildAt(level.tileIndex(4, 12))); // the goal's only way in
		for (int x = 1; x <= 5; x++)
			build(level, 0, x, 11);
		assertFalse(level.canBuildAt(level.tileIndex(6, 11))); // the last gap of a wall
		// The refused tile stays empty.
		assertNull(level.tiles[level.tileIndex(6, 11)]);
		for (int x = 1; x <= 5; x++)
			level.sellTower(level.tileIndex(x, 11));
		PathWalker walker = walkers(level, 1);
		while (walker.y < 3 * 48 + 24)
			frames(0.1F);
		Point2 at = level.getTileCoords(level.pixelToTile((int) walker.x, (int) walker.y));
		// The first free side stays open and the others are built shut. That open tile becomes the
		// walker's only way out.
		int[][] sides = { { 0, -1 }, { -1, 0 }, { 1, 0 }, { 0, 1 } };
		int gap = -1;
		for (int i = 0; i < 4; i++) {
			int x = at.x + sides[i][0], y = at.y + sides[i][1];
			if (level.tiles[level.tileIndex(x, y)] == null) {
				if (gap < 0)
					gap = level.tileIndex(x, y);
				else
					build(level, 0, x, y);
			}
		}
		assertFalse(level.canBuildAt(gap)); // it would shut the walker in
		// A dead walker no longer counts as trapped.
		walker.health = 0;
		assertTrue(level.canBuildAt(gap));
	}

	@Test
	public void towersAimAtTheWeakestLivingWalkerWithinTheirRange() {
		GameLevel level = start("grasslands", 0, 1);
		PathWalker a = walkers(level, 1), b = walkers(level, 2), c = walkers(level, 3);
		// From (72,168), a is 48 away, b 96 and c 144.
		Tower tower = build(level, 0, 1, 3); // range 108 around (72,168)
		place(a, 120, 168, 50);
		place(b, 168, 168, 40);
		place(c, 216, 168, 10); // out of range
		// b is the weakest in range. c is weaker but out of range.
		assertSame(b, tower.findTarget());
		b.health = 0;
		assertSame(a, tower.findTarget());
	}

	private static void place(PathWalker walker, float x, float y, float health) {
		walker.x = x;
		walker.y = y;
		walker.health = health;
	}

	private interface Condition {
		boolean holds();
	}

	/** runs one tower and its shots for up to the given time, while the walkers stay where they are, until done */
	private static void shoot(GameLevel level, Tower tower, float seconds, Condition done) {
		shoot(level, tower, 0.1F, seconds, done);
	}

	/** the same in steps of the given length */
	private static void shoot(GameLevel level, Tower tower, float step, float seconds, Condition done) {
		OffsetRenderer g = (OffsetRenderer) get(level.view, "renderContext");
		Vector shots = (Vector) get(level, "projectiles");
		for (int i = 0; i < seconds / step && !done.holds(); i++) {
			tower.update(step);
			// Walking backwards lets finished shots be removed without skipping the next one.
			for (int j = shots.size() - 1; j >= 0; j--)
				if (((Projectile) shots.elementAt(j)).update(step))
					shots.removeElementAt(j);
			// Shots are drawn each step, as in a frame.
			for (int j = 0; j < shots.size(); j++)
				((Projectile) shots.elementAt(j)).render(g, step);
		}
	}

	private static Condition hurt(final PathWalker walker) {
		final float health = walker.health;
		return new Condition() {
			public boolean holds() {
				return walker.health != health;
			}
		};
	}

	@Test
	public void gatlingsHurtPerSecondAndShotsOnHitWithSplashAroundTheHitOrWhereTheShellLands() throws Exception {
		GameLevel level = start("grasslands", 0, 1);
		PathWalker a = walkers(level, 1), b = walkers(level, 2), c = walkers(level, 3);
		place(a, 168, 168, 30);
		place(b, 188, 168, 50); // 20 from a
		place(c, 168, 228, 50); // 60 from a
		Tower gatling = build(level, 0, 2, 3);
		shoot(level, gatling, 3, hurt(a));
		float health = a.health;
		gatling.update(0.1F);
		// 0.1 s at 20-30 a second is 2-3. 3.1 leaves room for rounding.
		assertTrue(health - a.health >= 2F && health - a.health <= 3.1F); // 20-30 a second
		level.sellTower(gatling.tileIndex);
		Tower flame = build(level, 3, 2, 3); // 18-22 a hit, half of it within 30 of the hit
		health = a.health;
		shoot(level, flame, 3, hurt(a));
		float hit = health - a.health;
		assertTrue(hit >= 18F && hit <= 22F);
		// b, 20 from the hit, takes half of it. c, 60 away, takes nothing.
		assertEquals(50 - hit / 2, b.health, 0.01F);
		assertEquals(50, c.health, 0F);
		level.sellTower(flame.tileIndex);
		Tower lightning = build(level, 4, 2, 3); // 120-160 when its bolt reaches frame 3, even in 0.2 s frames (fast-forward)
		place(a, 168, 168, 30);
		shoot(level, lightning, 0.2F, 3, hurt(a));
		assertTrue(30 - a.health >= 120F && 30 - a.health <= 160F);
		level.sellTower(lightning.tileIndex);
		Tower mortar = build(level, 5, 6, 6); // its shell hurts only where it lands
		place(a, 168, 168, 100);
		// b and c are moved far off so they draw no shots.
		place(b, 600, 600, 500);
		place(c, 600, 600, 500);
		final Vector shots = (Vector) get(level, "projectiles");
		shoot(level, mortar, 3, new Condition() {
			public boolean holds() {
				return shots.size() > 0;
			}
		});
		// The landing point is fixed when the shell is fired. b is moved onto it and a 60 away,
		// which must stay unhurt.
		Vector2 lands = (Vector2) get(shots.elementAt(0), "targetPoint");
		place(b, lands.x, lands.y, 500);
		place(a, lands.x, lands.y + 60, 100);
		shoot(level, mortar, 3, hurt(b));
		assertTrue(500 - b.health >= 150F && 500 - b.health <= 200F);
		assertEquals(100, a.health, 0F);
	}

	/** how far the walker has come along its waypoints, in tiles */
	private static float walked(PathWalker walker) {
		return ((Float) get(walker, "pathProgress")).floatValue() - walker.waypointIndex;
	}

	@Test
	public void gooSlowsTheWalkerItHitsForAWhile() {
		GameLevel level = start("grasslands", 0, 1);
		build(level, 1, 2, 2); // before the wave, so the walkers path round it
		final PathWalker walker = walkers(level, 1);
		for (int i = 0; i < 100 && walker.effects.size() == 0; i++)
			frames(0.1F);
		Placement slow = (Placement) walker.effects.elementAt(0);
		assertSame(Faction.SLOW, slow.origin.faction);
		assertEquals(2.5F, slow.offsetX, 0.1F);
		// 1.3 x 0.75 = 0.975 tiles a second. A 0.1 s step walks 0.0975, and 0.06825 while slowed
		// by 30%.
		float speed = 1.3F * 0.75F;
		float from = walked(walker);
		walker.update(0.1F);
		assertEquals(0.1F * speed * (1 - 0.3F), walked(walker) - from, 0.001F);
		// 26 steps in all (2.6 s) outlast the slow, so it is gone.
		for (int i = 0; i < 25; i++)
			walker.update(0.1F);
		assertEquals(0, walker.effects.size());
		from = walked(walker);
		walker.update(0.1F);
		assertEquals(0.1F * speed, walked(walker) - from, 0.001F);
	}

	@Test
	public void goldAndScoreComeFromKillsAndWavesScaledByDifficultyAndGoIntoTowers() throws Exception {
		GameLevel level = start("grasslands", 0, 0); // easy: score x0.5, walkers' health x0.7
		Tower tower = build(level, 0, 1, 5);
		// 55 gold is left after the first tower. The upgrade costs 10 (to 45).
		assertEquals(55, level.playerState.y);
		level.activateTower(tower.tileIndex); // upgrade
		assertEquals(1, tower.techLevelIndex);
		assertEquals(45, level.playerState.y);
		assertEquals(15, level.getSellValue(tower.tileIndex));
		PathWalker walker = walkers(level, 1); // the tower has run meanwhile
		// 60 x 0.9 x 0.7 = 37.8.
		assertEquals(60 * 0.9F * 0.7F, walker.health, 0.01F);
		assertEquals(11, level.getSellValue(tower.tileIndex)); // three quarters once used
		level.playerState.x = 3000;
		level.sellTower(tower.tileIndex);
		// 45 plus the sell value of 11.
		assertEquals(56, level.playerState.y);
		assertEquals(3000 - 1250, level.playerState.x); // -2500 for selling a used tower
		assertNull(level.getTowerAt(tower.tileIndex));
		// Kills every walker each frame until wave 1 is over.
		while (((Integer) get(level, "waveNumber")).intValue() == 0) {
			for (int i = 0; i < level.enemies.size(); i++)
				((PathWalker) level.enemies.elementAt(i)).health = 0;
			frames(0.1F);
		}
		// 8 kills at 1 plus 5 for the wave: 69.
		assertEquals(56 + 8 * 1 + 5, level.playerState.y); // 1 a kill, 5 for the wave
		// 8 kills at 10, halved on easy: 40.
		assertEquals(1750 + 8 * 5, level.playerState.x); // 10 a kill
	}

	@Test
	public void aTenSecondCountdownThenTheWaveSpawnsItsWalkersOneByOneAtTheSpawn() {
		GameLevel level = start("grasslands", 0, 2); // hard: health x1.2
		frames(9.9F);
		assertEquals(0, level.enemies.size());
		// The first walker must come within 5 frames after the 10 s mark.
		assertTrue(frames(level, 1) <= 5);
		PathWalker first = (PathWalker) level.enemies.elementAt(0);
		// 60 x 0.9 x 1.2 = 64.8.
		assertEquals(60 * 0.9F * 1.2F, first.health, 0.01F);
		assertTile(3, 0, first.waypoints.lastElement());
		assertEquals(15, frames(level, 2), 1); // one every 1.5 s
		// The other six come 1.5 s apart, in 9 s. 9.2 leaves a margin.
		frames(9.2F);
		assertEquals(0, ((Integer) get(level, "pendingSpawns")).intValue());
		assertEquals(8, level.enemies.size()); // 8 in the first wave
	}

	@Test(timeout = 60000)
	public void aMapsDifficultyModifiersScaleTheHealthOfTheirWavesAtTheirDifficulty() {
		GameLevel level = start("test_map", 0, 2); // hard: wave 1 x2, on top of x1.2
		// 60 x 0.9 x 1.2 x 2 = 129.6.
		assertEquals(60 * 0.9F * 1.2F * 2, walkers(level, 1).health, 0.01F);
		// Index 2 is the hard factor; 1 leaves the health unscaled.
		assertEquals(1F, ((Scaler) level.waves.elementAt(1)).scaleValues[2], 0F); // wave 2 is scaled on easy only
	}

	@Test(timeout = 60000)
	public void anAirWalkerFliesOnTowardItsGoalWhicheverWayItGoes() {
		PathWalker chopper = walkers(start("test_map", 0, 1), 2); // it flies from the right edge to the left
		for (int i = 0; i < 50; i++) {
			float x = chopper.x;
			frames(0.1F);
			// x never grows while it flies.
			assertTrue(chopper.x <= x);
		}
		// It ends left of 288 pixels, six tiles.
		assertTrue(chopper.x < 6 * 48);
	}

	/** runs frames until the level has the given number of walkers; returns how many */
	private static int frames(GameLevel level, int walkers) {
		int count = 0;
		while (level.enemies.size() < walkers && count < 200) {
			frames(0.1F);
			count++;
		}
		return count;
	}

	/** plays on as if every walker were shot the moment it comes, until done */
	private static void defend(GameLevel level, int frames, Condition done) {
		for (int i = 0; i < frames && !done.holds(); i++) {
			for (int j = 0; j < level.enemies.size(); j++)
				((PathWalker) level.enemies.elementAt(j)).health = 0;
			frames(0.1F);
		}
	}

	@Test
	public void theFullGameGoesOnPastWave20AndEndlessRepeatsItsLastWavesStronger() {
		// Restored in finally so the other tests keep running as the demo.
		GameMidlet.demo = false;
		try {
			final GameLevel level = start("grasslands", 2, 1);
			final float[] wave21 = new float[1];
			defend(level, 20000, new Condition() {
				public boolean holds() {
					int wave = ((Integer) get(level, "waveNumber")).intValue();
					// Skips frames whose first walker is missing or already killed by defend.
					if (level.enemies.size() == 0 || ((PathWalker) level.enemies.elementAt(0)).health <= 0)
						return false;
					// Records the first living walker's health once, when waveNumber is 20. Ten
					// waves on it must be doubled.
					if (wave == 20 && wave21[0] == 0)
						wave21[0] = ((PathWalker) level.enemies.elementAt(0)).health;
					return wave == 30;
				}
			});
			assertEquals(2 * wave21[0], ((PathWalker) level.enemies.elementAt(0)).health, 0.01F);
			// The level is still on screen: the game did not end.
			assertSame(level.view, Play.screen());
		} finally {
			GameMidlet.demo = true;
		}
	}

	@Test
	public void aLevelSavedMidWaveComesBackWithItsSpawnsEffectsAndShotsAndGoesOn() {
		GameLevel level = start("grasslands", 0, 1);
		build(level, 1, 2, 2);
		final Vector shots = (Vector) get(level, "projectiles");
		// Waits for a shot in flight and a slowed walker at the same time, so the save must hold
		// both.
		for (int i = 0; i < 300 && !(shots.size() > 0 && slowed(level) != null); i++)
			frames(0.1F);
		String before = state(level);
		level = saveAndRestore(level);
		// Compared through ids, so the restored shots must point at the same walker and tower ids.
		assertEquals(before, state(level));
		assertSame(Faction.SLOW, ((Placement) slowed(level).effects.elementAt(0)).origin.faction);
		assertTrue(((Integer) get(level, "pendingSpawns")).intValue() > 0);
		key(0x200000); // Playback
		for (int i = 0; i < 200 && ((Integer) get(level, "pendingSpawns")).intValue() > 0; i++)
			frames(0.1F);
		assertEquals(0, ((Integer) get(level, "pendingSpawns")).intValue()); // the rest of the wave came
	}

	/** the pause menu's quit saves the level, its No loads it again, paused */
	private static GameLevel saveAndRestore(GameLevel level) {
		level.exitLevel(2);
		frames(0.1F);
		assertTrue(Play.screen() instanceof TutorialScreen);
		key(0x200000); // No
		for (int i = 0; i < 50 && !(Play.screen() instanceof GameHudForm); i++)
			frames(0.1F);
		level = Play.view().level;
		// The restored level starts paused. Playback (key 0x200000) resumes it.
		assertSame(Phase.PAUSED, level.gameState);
		return level;
	}

	private static PathWalker slowed(GameLevel level) {
		for (int i = 0; i < level.enemies.size(); i++)
			if (((PathWalker) level.enemies.elementAt(i)).effects.size() > 0)
				return (PathWalker) level.enemies.elementAt(i);
		return null;
	}

	/** the state a save keeps, by ids: the spawn groups, the walkers with their effects, the shots with their target and tower */
	private static String state(GameLevel level) {
		StringBuffer text = new StringBuffer();
		Vector groups = (Vector) get(level, "spawnGroups");
		for (int i = 0; i < groups.size(); i++) {
			SpawnGroup group = (SpawnGroup) groups.elementAt(i);
			text.append("group ").append(group.remaining).append(' ').append(group.spawnTimer).append(' ').append(group.alive);
		}
		for (int i = 0; i < level.enemies.size(); i++) {
			PathWalker walker = (PathWalker) level.enemies.elementAt(i);
			text.append(" walker ").append(walker.id).append(' ').append(walker.health).append(' ').append(walker.x).append(',').append(walker.y);
			for (int j = 0; j < walker.effects.size(); j++)
				text.append(" effect ").append(((Placement) walker.effects.elementAt(j)).offsetX);
		}
		Vector shots = (Vector) get(level, "projectiles");
		for (int i = 0; i < shots.size(); i++) {
			Projectile shot = (Projectile) shots.elementAt(i);
			text.append(" shot ").append(shot.target.id).append(' ').append(shot.owner.id);
		}
		return text.toString();
	}
}
