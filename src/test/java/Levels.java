import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Assert;

/** Starts levels from the title as a user does and plays them frame by frame, as the game loop would. */
final class Levels {
	/**
	 * Checked before every frame playUntil runs and once more after it, so a check may also change
	 * the level, as leak does.
	 */
	interface Until {
		boolean holds();
	}

	/** the first start: English, no sound, then the title */
	static void firstStart() {
		Play.waitFor(LanguageMenu.class);
		Play.key(Play.FIRE);
		Play.waitFor(SoundOptionsScreen.class);
		Play.key(Play.SOFT_LEFT);
		Play.waitFor(TitleScreen.class);
	}

	/** from the title: Play, New game, the map (0-2), the kept difficulty, the mode (0-2), Start; then the first key */
	static GameLevel start(int map, int mode) {
		Play.key(Play.FIRE);
		Play.waitFor(LoadingScreen.class);
		Play.key(Play.FIRE);
		LevelSelectScreen maps = Play.waitFor(LevelSelectScreen.class);
		choose(maps, "selectedIndex", map);
		// Two confirms: the first leaves the map list, the second keeps the saved difficulty, so
		// the mode list comes next.
		next(maps);
		next(maps);
		choose(maps, "modeIndex", mode);
		Play.key(Play.FIRE);
		Play.waitFor(GameHudForm.class);
		Play.key(Play.FIRE);
		return Play.view().level;
	}

	private static void choose(LevelSelectScreen maps, String field, int value) {
		// At most three DOWN presses, enough for indices 0-2 when the list starts at 0. A value
		// not reached after three presses is not reported.
		for (int i = 0; i < 3 && ((Integer) Play.field(maps, field)).intValue() != value; i++)
			Play.key(Play.DOWN);
	}

	private static void next(LevelSelectScreen maps) {
		Object state = Play.field(maps, "menuState");
		Play.key(Play.FIRE);
		// Waits up to 40 x 50 ms = 2 s for menuState to change, then 300 ms more before the next
		// key.
		for (int i = 0; i < 40 && Play.field(maps, "menuState").equals(state); i++)
			Play.sleep(50);
		Play.sleep(300);
	}

	/** stops or restarts the game loop (stopped, it ends its frame and waits) */
	private static void idle(boolean idle) {
		set(GameMidlet.gameCanvas, "paused", Boolean.valueOf(idle));
		// Gives the loop time to end the frame it is in, so it and the test never render at the
		// same time.
		Play.sleep(150);
	}

	/** runs the game's frames (100 ms each) from here while the game loop idles, until done or the time is up */
	static boolean playUntil(float seconds, Until done) {
		idle(true);
		Graphics g = ((GameCanvas) GameMidlet.gameCanvas).getGraphics();
		// The count is seconds * 10 frames of 100 ms, so 2.5 s gives 25 frames. done is checked
		// before each frame, and none is run once it holds.
		for (int i = 0; i < seconds * 10 && !done.holds(); i++)
			Play.view().render(g, 100);
		idle(false);
		// Checked again, so a condition met by the last frame still counts.
		return done.holds();
	}

	/** plays until the given screen is shown */
	static <T extends UiPanel> T playUntil(final Class<T> screen, float seconds) {
		Assert.assertTrue("not shown: " + screen.getName(), playUntil(seconds, new Until() {
			public boolean holds() {
				return screen.isInstance(Play.screen());
			}
		}));
		return Play.waitFor(screen);
	}

	/** plays until the given wave (1-based) has started */
	static void playUntilWave(final GameLevel level, final int wave, float seconds) {
		Assert.assertTrue("wave " + wave + " not reached", playUntil(seconds, new Until() {
			public boolean holds() {
				// waveNumber is 0-based, so wave 1 holds at waveNumber 0.
				return waveNumber(level) + 1 >= wave;
			}
		}));
	}

	static int waveNumber(GameLevel level) {
		return ((Integer) Play.field(level, "waveNumber")).intValue();
	}

	/** back to a countdown at its end, after which the given wave (1-based) starts, as if the waves before were played */
	static void skipTo(GameLevel level, int wave) {
		// The loop idles while the three fields are set, so no frame sees them half set.
		// waveNumber becomes wave - 2, one below the wave's 0-based number (13 for wave 15),
		// because starting the wave raises it by one.
		idle(true);
		set(level, "currentWaveIndex", new Integer(-1));
		set(level, "waveNumber", new Integer(wave - 2));
		set(level, "waveTimer", new Float(0.05F));
		idle(false);
	}

	/** the last life is lost: the next enemy to come leaks at once */
	static void leak(final GameLevel level) {
		// With playerState.z at 1, the single leak below ends the game.
		level.playerState.z = 1;
		Assert.assertTrue(playUntil(30, new Until() {
			public boolean holds() {
				// No frame changes anything until an enemy exists. Then the first one gets
				// waypointIndex 1 before the next frame.
				if (level.enemies.size() == 0)
					return false;
				((PathWalker) level.enemies.elementAt(0)).waypointIndex = 1;
				return true;
			}
		}));
	}

	/** how often the HUD has the given text among the notices it has still to show */
	static int notices(String text) {
		// Fails as an assertion when the current screen is null or has no messages field, so call
		// this only while the HUD is shown.
		Vector notices = (Vector) Play.field(Play.screen(), "messages");
		int count = 0;
		for (int i = 0; i < notices.size(); i++)
			if (text.equals(notices.elementAt(i)))
				count++;
		return count;
	}

	static void set(Object owner, String name, Object value) {
		try {
			// Only the owner's own class is searched, unlike Play.field, which also searches
			// superclasses.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (Exception e) {
			// Reflection failures fail the test, so callers need no checked exceptions.
			throw new AssertionError(e);
		}
	}
}
