/*
 * Plays the grasslands map through one emulator session: choosing map, difficulty and mode, the
 * countdown, a leak, building, upgrading and selling towers, saving and resuming, and the demo's
 * end. Tests run in name order and each starts where the previous one left the game, sharing its
 * towers, gold and saved state. Level time is driven by Levels.playUntil, which renders 100 ms
 * frames itself, so waits count frames rather than wall time. Private fields are read through get,
 * tiles are 48 pixels, and the HUD's bar buttons sit at y 604.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** Playing a level, from the title's Play as a new user would, in this order (the game is the demo). */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayLevelTest {
	/**
	 * Read again after each save and restore, since a restored level is a new GameLevel object.
	 */
	private static GameLevel level() {
		return Play.view().level;
	}

	/**
	 * Fails with a ClassCastException if the current screen is not the HUD.
	 */
	private static GameHudForm hud() {
		return (GameHudForm) Play.screen();
	}

	private static Object get(Object owner, String name) {
		return Play.field(owner, name);
	}

	/** the map tile's centre on the screen (for the tiles used here the camera rests at the map's corner) */
	private static void tapTile(int x, int y) {
		// Tile (1,5) maps to (72, 264): the column or row times 48 plus half a tile.
		Play.tap(x * 48 + 24, y * 48 + 24);
	}

	@Test
	public void a_resumeIsGreyedWithoutASavedGameAndNewGameOpensTheMaps() {
		Play.waitFor(LanguageMenu.class);
		Play.key(Play.FIRE);
		Play.waitFor(SoundOptionsScreen.class);
		Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		Play.waitFor(TitleScreen.class);
		Play.key(Play.FIRE); // Play
		LoadingScreen choice = Play.waitFor(LoadingScreen.class);
		Button resume = (Button) get(choice, "resumeButton");
		// With no saved game the resume button starts pressed and its label's red component is
		// 128; the UP below must not toggle it.
		assertTrue(resume.pressed);
		assertEquals(128, resume.label.red);
		Play.key(Play.UP);
		assertFalse(resume.toggled);
		Play.key(Play.FIRE); // New Game
		Play.waitFor(LevelSelectScreen.class);
	}

	@Test
	public void b_mapsDifficultyAndModeAreChosenWithKeysAndTouches() {
		LevelSelectScreen maps = (LevelSelectScreen) Play.screen();
		Play.key(Play.DOWN); // Crossroads: locked
		assertEquals("crossroads", get(maps, "currentMapName"));
		assertFalse(((Thumbnail) get(maps, "padlockImage")).hidden);
		// FIRE on a locked map keeps menuState at 0 rather than moving to the difficulty step.
		Play.key(Play.FIRE);
		assertEquals(0, get(maps, "menuState"));
		Play.key(Play.SOFT_LEFT); // back leaves
		Play.waitFor(LoadingScreen.class);
		Play.key(Play.FIRE);
		maps = Play.waitFor(LevelSelectScreen.class);
		// 0.58F * 640 gives y 371; a tap on an open map both picks it and moves to the difficulty
		// step.
		Play.tap(180, (int) (0.58F * 640)); // Grasslands: open
		assertTrue(((Thumbnail) get(maps, "padlockImage")).hidden);
		assertEquals(get(maps, "stateDifficulty"), get(maps, "menuState"));
		// The 300 ms pauses match Levels.next, which lets a step change settle before the next
		// key.
		Play.sleep(300);
		Play.key(Play.DOWN); // from the kept Medium to Hard
		// The difficulty is saved as soon as it changes, before Start is pressed.
		assertEquals(2, SaveData.getDifficulty());
		Play.key(Play.SOFT_LEFT); // back one step
		assertEquals(0, get(maps, "menuState"));
		Play.sleep(300);
		// Two FIREs go from the map to the difficulty to the mode step, keeping Hard.
		Play.key(Play.FIRE);
		Play.sleep(300);
		Play.key(Play.FIRE);
		assertEquals(get(maps, "stateModes"), get(maps, "menuState"));
		Play.sleep(300);
		Play.key(Play.DOWN); // Extended: locked until the map is won
		// FIRE on the locked Extended mode does not start the level: the same LevelSelectScreen
		// stays.
		Play.key(Play.FIRE);
		Play.sleep(300);
		assertSame(maps, Play.screen());
		Play.key(Play.UP); // Classic
		Play.key(Play.FIRE); // Start
		Play.waitFor(Loader.class);
	}

	@Test
	public void c_theLoaderBuildsTheClassicLevelThatWaitsForTheFirstKey() {
		GameHudForm hud = Play.waitFor(GameHudForm.class);
		GameLevel level = level();
		// The level's view is the HUD just shown, and its difficulty is the Hard chosen in b_.
		assertSame(hud, level.view);
		assertEquals("grasslands", level.secondaryName);
		assertEquals(2, level.difficulty);
		assertEquals(ScreenManager2.gameHudScreen, hud.listener.loadedScreenName);
		// playerState starts at z 20 and y 60 for this map and difficulty; d_ and later tests
		// measure changes from these values.
		assertEquals(20, level.playerState.z);
		assertEquals(60, level.playerState.y);
		assertSame(Phase.PAUSED, level.gameState);
		assertEquals(GameMidlet.texts[78], get(hud, "labelText")); // the opening hint, the cursor on the first buildable column
		// The cursor starts on column minBuildTileX of row 5, a tile where building is allowed.
		assertEquals(level.minBuildTileX + ",5", hud.cursorTile.x + "," + hud.cursorTile.y);
		assertTrue(level.canBuildAt(level.tileIndex(hud.cursorTile.x, 5)));
		// The level waits in PAUSED until the first key, so after 500 ms the wave timer still
		// reads exactly 10.
		Play.sleep(500);
		assertEquals(10F, ((Float) get(level, "waveTimer")).floatValue(), 0F);
		Play.key(Play.FIRE);
		Play.sleep(300);
		// The first FIRE starts the level and replaces the opening hint with a label beginning
		// with texts[17].
		assertSame(Phase.RUNNING, level.gameState);
		assertTrue(((String) get(hud, "labelText")).startsWith(GameMidlet.texts[17]));
		assertTrue(((Button) get(hud, "fastForwardButton")).hidden); // until the map has unlocked it
		// KEY_1 - 1 is 48, the MIDP code for the 0 key; afterwards gameSpeed is 1.
		Play.key(KEY_1 - 1);
		assertEquals(1, level.gameSpeed);
	}

	@Test
	public void d_afterTheCountdownAWaveWalksToTheGoalAndALeakCostsALife() throws Exception {
		final GameLevel level = level();
		// 11 s is 110 frames, enough for the 10 s countdown to spawn the first walker.
		assertTrue(Levels.playUntil(11, new Levels.Until() {
			public boolean holds() {
				return level.enemies.size() > 0;
			}
		}));
		assertEquals(GameMidlet.texts[15] + " 1", get(hud(), "labelText"));
		PathWalker walker = (PathWalker) level.enemies.elementAt(0);
		float x = walker.x, y = walker.y;
		// A condition that never holds runs the whole 2 s, 20 frames, to measure how far the first
		// walker moves.
		Levels.playUntil(2, new Levels.Until() {
			public boolean holds() {
				return false;
			}
		});
		// The distance is Manhattan, in pixels: over 48 means more than one 48-pixel tile in 20
		// frames.
		assertTrue(Math.abs(walker.x - x) + Math.abs(walker.y - y) > 48); // about a tile a second
		// Up to 200 frames until playerState.z drops below 20; exactly one leak is expected,
		// leaving 19.
		assertTrue(Levels.playUntil(20, new Levels.Until() {
			public boolean holds() {
				return level.playerState.z < 20;
			}
		}));
		assertEquals(19, level.playerState.z);
		// The short real-time sleep lets the resumed game loop refresh livesLabel.
		Play.sleep(100);
		assertEquals("19", ((TextLabel) get(hud(), "livesLabel")).text);
	}

	@Test
	public void e_whilePausedTowersAreBuiltByKeyAndByTouchButNotWhereTheyCutThePath() throws Exception {
		GameLevel level = level();
		GameHudForm hud = hud();
		Play.key(Play.SOFT_LEFT); // pause
		assertSame(Phase.PAUSED, level.gameState);
		assertEquals(GameMidlet.texts[18], get(hud, "labelText"));
		// The last walker's y is kept to show at the end that nothing moves while paused, even
		// after building.
		PathWalker walker = (PathWalker) level.enemies.elementAt(level.enemies.size() - 1);
		float y = walker.y;
		int gold = level.playerState.y;
		// KEY_1 picks the first tower type; building at (1,5) costs 5, and the later Goo costs 10,
		// for gold - 15 in total.
		Play.key(KEY_1); // Gatling, where the cursor starts: (1,5)
		Play.key(Play.FIRE);
		Play.sleep(300);
		assertNotNull(level.getTowerAt(level.tileIndex(1, 5)));
		assertEquals(gold - 5, level.playerState.y);
		Play.tap(151, 604); // Goo
		// (2,3) is tapped at (120, 168); the second tap on the Goo icon confirms the build.
		tapTile(2, 3);
		Play.tap(151, 604); // its confirm icon
		Play.sleep(300);
		assertEquals(1, level.getTowerAt(level.tileIndex(2, 3)).towerClass.type);
		assertEquals(gold - 15, level.playerState.y);
		Play.key(Play.UP);
		Play.key(Play.UP);
		Play.key(Play.RIGHT); // from (2,3) to (3,1): the spawn's only way out
		Play.key(KEY_1);
		// previewPlaceable false means the HUD marks (3,1) as blocked, and FIRE leaves the tile
		// empty with no gold taken.
		assertFalse(((Boolean) get(hud, "previewPlaceable")).booleanValue());
		Play.key(Play.FIRE);
		Play.sleep(300);
		assertNull(level.tiles[level.tileIndex(3, 1)]);
		assertEquals(gold - 15, level.playerState.y);
		assertEquals(y, walker.y, 0F);
	}

	@Test
	public void f_aSelectedTowerShowsItsRangeAndIsUpgradedOrSold() throws Exception {
		GameLevel level = level();
		GameHudForm hud = hud();
		int gold = level.playerState.y;
		tapTile(1, 5);
		// Tapping a tower selects it: hoverTowerIndex holds its tile index.
		assertEquals(level.tileIndex(1, 5), get(hud, "hoverTowerIndex"));
		assertFalse(((Button) get(hud, "modifyButton")).expanding); // the range circle is drawn
		Button upgrade = (Button) get(hud, "upgradeButton");
		assertEquals("$10", upgrade.label.text);
		assertEquals("$5", ((Button) get(hud, "sellButton")).label.text);
		// RIGHT moves from the selected tower's menu to Upgrade; the first upgrade costs the $10
		// shown.
		Play.key(Play.RIGHT);
		Play.key(Play.FIRE); // Upgrade
		assertEquals(1, level.getTowerAt(level.tileIndex(1, 5)).techLevelIndex);
		assertEquals(gold - 10, level.playerState.y);
		// KEY_1 + 8 is 57, the 9 key; this second upgrade costs 20, bringing the total spent to
		// 30.
		Play.key(KEY_1 + 8); // 9 upgrades the tower under the cursor
		assertEquals(2, level.getTowerAt(level.tileIndex(1, 5)).techLevelIndex);
		assertEquals(gold - 30, level.playerState.y);
		tapTile(2, 3);
		Play.tap(119, 604); // Sell
		assertNull(level.tiles[level.tileIndex(2, 3)]);
		// Selling the Goo tower bought in e_ for 10 returns 10 here, so gold ends at -30 + 10 =
		// -20 from the start of this test.
		assertEquals(gold - 20, level.playerState.y);
		Play.key(Play.SOFT_LEFT); // resume
		assertSame(Phase.RUNNING, level.gameState);
		// Runs up to 300 frames until playerState.x grows, then checks that both HUD labels show
		// the new values.
		final int score = level.playerState.x;
		assertTrue(Levels.playUntil(30, new Levels.Until() {
			public boolean holds() {
				return level().playerState.x > score;
			}
		}));
		Play.sleep(100);
		assertEquals(String.valueOf(level.playerState.x), ((TextLabel) get(hud, "waveLabel")).text);
		assertEquals(String.valueOf(level.playerState.y), ((TextLabel) get(hud, "goldLabel")).text);
	}

	@Test
	public void g_thePauseMenuSavesAndNoRestoresTheLevelPaused() throws Exception {
		GameLevel level = level();
		Play.key(Play.SOFT_LEFT);
		// playerState, the walker count and waveNumber are recorded to compare with the restored
		// level.
		int[] before = { level.playerState.x, level.playerState.y, level.playerState.z, level.enemies.size(),
				((Integer) get(level, "waveNumber")).intValue() };
		// The last tap in f_ left the cursor on (2,3); LEFT, DOWN, DOWN brings it to (1,5).
		Play.key(Play.LEFT);
		Play.key(Play.DOWN);
		Play.key(Play.DOWN);
		Play.key(Play.FIRE); // the tower at (1,5)
		assertTrue(((Boolean) get(hud(), "sellMode")).booleanValue());
		Play.key(Play.CLEAR); // back closes its menu first
		assertFalse(((Boolean) get(hud(), "sellMode")).booleanValue());
		Play.key(Play.CLEAR); // then opens the pause menu
		Play.waitFor(TutorialScreen.class);
		// The pause menu has saved the level as it opened, so a saved state exists before any
		// answer.
		assertTrue(GameLevel.hasSavedState());
		Play.tap(180, (int) (0.67F * 640)); // No
		// waitForLevel waits for a different GameLevel object, so the values below come from the
		// restored level.
		GameHudForm hud = waitForLevel(level);
		level = level();
		int[] after = { level.playerState.x, level.playerState.y, level.playerState.z, level.enemies.size(),
				((Integer) get(level, "waveNumber")).intValue() };
		// Comparing through Arrays.toString shows all five values in a failure message.
		assertEquals(java.util.Arrays.toString(before), java.util.Arrays.toString(after));
		assertEquals(2, level.getTowerAt(level.tileIndex(1, 5)).techLevelIndex);
		assertSame(Phase.PAUSED, level.gameState);
		assertEquals(GameMidlet.texts[18], get(hud, "labelText"));
		Play.key(Play.SOFT_LEFT);
		assertSame(Phase.RUNNING, level.gameState);
	}

	@Test
	public void h_yesQuitsToTheTitleWhereNewGameAsksFirstAndResumeBringsTheLevelBack() throws Exception {
		GameLevel level = level();
		// From (1,5), RIGHT, UP, UP moves the cursor to (2,3); KEY_1 + 1 is 50, the 2 key.
		Play.key(Play.RIGHT);
		Play.key(Play.UP);
		Play.key(Play.UP);
		Play.key(KEY_1 + 1); // a Goo tower again at (2,3), for shots in flight
		Play.key(Play.FIRE);
		// Plays until more than one walker is out and at least one projectile is in flight, so the
		// snapshot covers shots too.
		assertTrue(Levels.playUntil(20, new Levels.Until() {
			public boolean holds() {
				return level().enemies.size() > 1 && ((Vector) get(level(), "projectiles")).size() > 0;
			}
		}));
		Play.key(Play.SOFT_LEFT);
		// Taken after pausing, so nothing moves between the snapshot and the save made when the
		// pause menu opens.
		String before = snapshot(level);
		Play.tap(333, 604); // Configure
		Play.waitFor(TutorialScreen.class);
		Play.tap(180, (int) (0.55F * 640)); // Yes
		Play.waitFor(TitleScreen.class);
		Play.key(Play.FIRE); // Play
		LoadingScreen choice = Play.waitFor(LoadingScreen.class);
		// With a save present, the resume button no longer starts pressed.
		assertFalse(((Button) get(choice, "resumeButton")).pressed);
		// With a save present, New Game first asks to confirm; No goes back, and Resume at y 288
		// reloads the save.
		Play.tap(180, (int) (0.57F * 640)); // New Game
		Play.waitFor(MenuScreen.class); // confirm_new_game
		Play.tap(180, (int) (0.67F * 640)); // No
		Play.waitFor(LoadingScreen.class);
		Play.tap(180, (int) (0.45F * 640)); // Resume
		GameHudForm hud = waitForLevel(level);
		level = level();
		// The snapshots match text for text, float positions included, so the save kept every
		// tower, walker and shot as it was.
		assertEquals(before, snapshot(level));
		assertSame(Phase.PAUSED, level.gameState);
		// The level comes back PAUSED with the playback button toggled, and SOFT_LEFT resumes it.
		assertTrue(hud.playbackButton.toggled);
		Play.key(Play.SOFT_LEFT);
		assertSame(Phase.RUNNING, level.gameState);
	}

	@Test
	public void i_aWonMapOffersExtendedWithSixTowersWhereTheDemoStopsAfterTheTwentiethWave() throws Exception {
		// Writes the record directly, so the map counts as won without being played through.
		SaveData.writeRecord(2, "grasslands"); // as winning its classic level does (LevelRulesTest wins one)
		Play.tap(333, 604); // Configure
		Play.waitFor(TutorialScreen.class);
		Play.tap(180, (int) (0.55F * 640)); // Yes
		Play.waitFor(TitleScreen.class);
		Play.key(Play.FIRE); // Play
		Play.waitFor(LoadingScreen.class);
		Play.key(Play.FIRE); // New Game
		Play.waitFor(MenuScreen.class);
		Play.tap(180, (int) (0.55F * 640)); // Yes, a new game
		Play.waitFor(LevelSelectScreen.class);
		Play.tap(180, (int) (0.58F * 640)); // Grasslands
		Play.sleep(300);
		// FIRE keeps the difficulty saved in b_ (Hard); DOWN then reaches Extended, now open.
		Play.key(Play.FIRE); // Hard
		Play.sleep(300);
		Play.key(Play.DOWN); // Extended
		Play.key(Play.FIRE); // Start
		final GameHudForm hud = Play.waitFor(GameHudForm.class);
		final GameLevel level = level();
		assertEquals("grasslands_extended", level.secondaryName);
		assertEquals(ScreenManager2.gameHudExtendedScreen, hud.listener.loadedScreenName);
		// The extended level starts with playerState.y at 80, which decides which tower buttons
		// are disabled.
		assertEquals(80, level.playerState.y);
		assertTrue(button(hud, "MortarTower").disabled); // 120
		assertFalse(button(hud, "FlameTower").disabled); // 50
		Play.key(Play.FIRE); // go
		Play.key(Play.SOFT_LEFT);
		// KEY_1 + 3 is 52, the 4 key; the Flame tower, type 3, costs 50 here, leaving 30.
		Play.key(KEY_1 + 3); // 4: Flame
		Play.key(Play.FIRE);
		Play.sleep(300);
		assertEquals(3, level.getTowerAt(level.tileIndex(1, 5)).towerClass.type);
		assertEquals(30, level.playerState.y);
		Play.key(Play.FIRE); // its menu
		Play.key(Play.LEFT); // Sell
		Play.key(Play.FIRE);
		assertNull(level.tiles[level.tileIndex(1, 5)]);
		// Selling it at once returns the full 50, back to 80.
		assertEquals(80, level.playerState.y);
		Play.key(Play.SOFT_LEFT);
		assertTrue(Levels.playUntil(11, new Levels.Until() {
			public boolean holds() {
				return level.enemies.size() > 0;
			}
		}));
		Field wave = GameLevel.class.getDeclaredField("waveNumber");
		wave.setAccessible(true);
		wave.setInt(level, 19); // as if this first wave were the 20th: the test does not spend the time on the others
		// Up to 1200 frames until the demo offer shows; waveNumber still at 19 proves no further
		// wave started.
		assertTrue(Levels.playUntil(120, new Levels.Until() {
			public boolean holds() {
				return Play.screen() instanceof ConfirmDemoScreen;
			}
		}));
		assertEquals(19, wave.getInt(level)); // no 21st wave
		ConfirmDemoScreen offer = Play.waitFor(ConfirmDemoScreen.class);
		assertTrue(offer.showOnLoad);
		// Reaching the demo's end leaves no saved state behind.
		assertFalse(GameLevel.hasSavedState());
		Play.key(Play.SOFT_LEFT); // No
		Play.waitFor(TitleScreen.class);
	}

	private static Button button(UiPanel screen, String name) {
		// Matches by name; returns null when none matches, so a wrong name fails the caller with a
		// NullPointerException.
		for (int i = 0; i < screen.buttons.size(); i++)
			if (((Button) screen.buttons.elementAt(i)).name.equals(name))
				return (Button) screen.buttons.elementAt(i);
		return null;
	}

	/** what a saved game keeps: cash, score, lives, wave, the towers, walkers and shots */
	private static String snapshot(GameLevel level) {
		// Float positions and health are appended as Java prints them, so any change in a value
		// changes the text.
		StringBuffer text = new StringBuffer();
		text.append(level.playerState.y).append(' ').append(level.playerState.x).append(' ').append(level.playerState.z)
				.append(" wave ").append(get(level, "waveNumber"));
		// Towers, walkers and shots are listed in their vectors' order, so that order must also
		// survive a restore.
		Vector towers = (Vector) get(level, "towers");
		for (int i = 0; i < towers.size(); i++) {
			Tower tower = (Tower) towers.elementAt(i);
			text.append(" tower ").append(tower.tileIndex).append(':').append(tower.towerClass.type).append(':').append(tower.techLevelIndex);
		}
		for (int i = 0; i < level.enemies.size(); i++) {
			PathWalker walker = (PathWalker) level.enemies.elementAt(i);
			text.append(" walker ").append(walker.x).append(',').append(walker.y).append(':').append(walker.health);
		}
		Vector shots = (Vector) get(level, "projectiles");
		for (int i = 0; i < shots.size(); i++) {
			Projectile shot = (Projectile) shots.elementAt(i);
			text.append(" shot ").append(shot.x).append(',').append(shot.y);
		}
		return text.toString();
	}

	/**
	 * 49 is the MIDP key code for the 1 key; the tests add offsets to it to reach the other
	 * digits.
	 */
	private static final int KEY_1 = 49;

	/** waits for the HUD of a level other than the given one */
	private static GameHudForm waitForLevel(GameLevel old) {
		// Up to 100 polls of 100 ms (10 s); comparing references catches the switch to the
		// restored level even while a HUD is already shown.
		for (int i = 0; i < 100 && (!(Play.screen() instanceof GameHudForm) || level() == old); i++)
			Play.sleep(100);
		// waitFor then adds its own 700 ms wait before returning the HUD.
		return Play.waitFor(GameHudForm.class);
	}
}
