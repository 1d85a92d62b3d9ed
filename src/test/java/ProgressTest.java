/*
 * Drives the game through its screens in four tests run in name order, each picking up where the
 * last left off: saved options, mode unlocks after a won map, map and fast-forward unlocks at
 * waves 50 and 75, then a reload that keeps the unlocks without repeating their notices. The
 * static level passes the running game between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** What is kept from game to game: the options, and the modes, maps and fast-forward a user unlocks, in this order. */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {
	/**
	 * Static because JUnit creates a new instance for each test method, so an instance field would
	 * be lost between tests b, c and d.
	 */
	private static GameLevel level;

	/**
	 * Reads the private button of the current screen through Play.field; true means the button is
	 * not hidden.
	 */
	private static boolean fastForwardShown() {
		return !((Button) Play.field(Play.screen(), "fastForwardButton")).hidden;
	}

	@Test
	public void a_soundLanguageAndDifficultySurviveARestart() {
		Play.waitFor(LanguageMenu.class);
		Play.key(Play.FIRE); // English
		Play.waitFor(SoundOptionsScreen.class);
		Play.key(Play.FIRE); // Yes
		Play.waitFor(TitleScreen.class);
		Play.key(Play.FIRE);
		Play.waitFor(LoadingScreen.class);
		Play.key(Play.FIRE);
		Play.waitFor(LevelSelectScreen.class);
		Play.key(Play.FIRE); // Grasslands
		Play.sleep(300);
		Play.key(Play.DOWN); // Hard
		// Reloading here checks what was written to storage, not only what is in memory; 0, 1 and
		// 2 are the choices the key presses above made.
		SaveData.load(); // as a new start reads it
		assertEquals(0, SaveData.getLanguage());
		assertEquals(1, SaveData.getSoundSetting());
		assertEquals(2, SaveData.getDifficulty());
		Play.key(Play.SOFT_LEFT);
		Play.sleep(300);
		Play.key(Play.SOFT_LEFT);
		Play.waitFor(LoadingScreen.class);
		Play.key(Play.FIRE);
		assertEquals(2, Play.field(Play.waitFor(LevelSelectScreen.class), "difficulty"));
		Play.key(Play.SOFT_LEFT);
		Play.waitFor(LoadingScreen.class);
		Play.key(Play.SOFT_LEFT);
		Play.waitFor(TitleScreen.class);
	}

	@Test
	public void b_winningAMapInClassicUnlocksExtendedAndEndlessThereWithANotice() {
		level = Levels.start(0, 0);
		level.playerState.z = 1000; // the enemies of the last wave pass
		Levels.skipTo(level, 15);
		assertFalse(SaveData.isModeUnlocked(2, "grasslands"));
		// An array so the anonymous class can write to it; it ends holding x from the last check
		// before game over, the score without the end-of-game bonus.
		final int[] score = new int[1];
		Levels.playUntil(60, new Levels.Until() {
			public boolean holds() {
				if (!level.view.gameOver)
					score[0] = level.playerState.x;
				return Levels.notices(GameMidlet.texts[69]) > 0;
			}
		});
		assertFalse(((Thumbnail) Play.field(level.view, "victoryText")).hidden);
		// the bonus: lives x1000 and gold x10, x1.5 on hard
		assertEquals(score[0] + (int) (level.playerState.z * 1000 * 1.5F) + (int) (level.playerState.y * 10 * 1.5F), level.playerState.x);
		assertEquals(1, Levels.notices(GameMidlet.texts[68]));
		assertTrue(SaveData.isModeUnlocked(1, "grasslands") && SaveData.isModeUnlocked(2, "grasslands"));
		Levels.playUntil(NewHighScoreScreen.class, 30);
		Play.key(Play.FIRE);
		Play.waitFor(ScoresScreen.class);
		Play.key(Play.FIRE);
		Play.waitFor(TitleScreen.class);
		// After the unlocks, opening the map with 2 loads the extended secondary map.
		level = Levels.start(0, 2);
		assertEquals("grasslands_extended", level.secondaryName); // Endless is offered
	}

	@Test
	public void c_the50thWaveUnlocksTheNextMapAndThe75thFastForwardEachWithOneNotice() {
		GameMidlet.demo = false;
		level.playerState.z = 100000;
		Levels.skipTo(level, 49);
		// Waves 49 and 50 are reached by playing, so the checks before and after bracket the
		// wave-50 unlock.
		Levels.playUntilWave(level, 49, 10);
		assertFalse(SaveData.isUnlocked("crossroads"));
		Levels.playUntilWave(level, 50, 300);
		assertTrue(SaveData.isUnlocked("crossroads"));
		assertFalse(SaveData.isUnlocked("drylands"));
		// Skipping on and playing a little more gives the queued notice time to show; exactly 1
		// means it was not repeated.
		Levels.skipTo(level, 50);
		Levels.playUntilWave(level, 50, 10);
		assertEquals(1, Levels.notices(GameMidlet.texts[70]));

		Levels.skipTo(level, 74);
		Levels.playUntilWave(level, 74, 10);
		assertFalse(fastForwardShown());
		Levels.playUntilWave(level, 75, 300);
		assertTrue(fastForwardShown());
		// 48 is the key code of the 0 key; one press sets gameSpeed to 2.
		Play.key(48); // 0
		assertEquals(2, level.gameSpeed);
		assertTrue(SaveData.hasLevel(LevelKind.MAIN, "grasslands"));
		Levels.skipTo(level, 75);
		Levels.playUntilWave(level, 75, 10);
		assertEquals(1, Levels.notices(GameMidlet.texts[67]));

		Levels.leak(level); // lost while the notices are still to show: they are shown, then the level ends
		Levels.playUntil(NewHighScoreScreen.class, 60);
		Play.key(Play.FIRE);
		Play.waitFor(ScoresScreen.class);
		Play.key(Play.FIRE);
		Play.waitFor(TitleScreen.class);
	}

	@Test
	public void d_afterARestartTheUnlocksAreOfferedAndTheirNoticesNotShownAgain() {
		SaveData.load(); // as a new start reads it
		level = Levels.start(0, 1);
		assertEquals("grasslands_extended", level.secondaryName); // Extended is offered
		assertTrue(fastForwardShown());
		level.playerState.z = 1000;
		Levels.skipTo(level, 30);
		Levels.playUntil(120, new Levels.Until() {
			public boolean holds() {
				return ((Boolean) Play.field(level, "levelWon")).booleanValue();
			}
		});
		// Winning the map again adds neither notice, as both unlocks were already saved.
		assertEquals(0, Levels.notices(GameMidlet.texts[68]) + Levels.notices(GameMidlet.texts[69]));
		Levels.playUntil(NewHighScoreScreen.class, 30);
		Play.key(Play.FIRE);
		Play.waitFor(ScoresScreen.class);
		Play.key(Play.FIRE);
		Play.waitFor(TitleScreen.class);
		level = Levels.start(1, 0);
		assertEquals("crossroads", level.mapName); // Crossroads is offered
		assertFalse(fastForwardShown()); // fast-forward is kept per map
	}
}
