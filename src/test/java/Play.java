import java.lang.reflect.Field;

import org.junit.Assert;

/** Drives the running game as a user does: keys and touches into GameCanvas, then waits for what it shows. */
final class Play {
	/**
	 * Negative codes are the device keys the game canvas receives. Digit keys use their character
	 * code, such as 49 for 1.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

	static Object field(Object owner, String name) {
		try {
			Class<?> type = owner.getClass();
			while (true) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return field.get(owner);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
					if (type == null)
						throw e;
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static MainMenuScreen2 view() {
		return (MainMenuScreen2) field(GameMidlet.gameCanvas, "view");
	}

	/** the screen shown now (null while loading) */
	static UiPanel screen() {
		MainMenuScreen2 view = view();
		// Null until the view and its scene exist.
		return view == null || view.scene == null ? null : (UiPanel) field(view.scene, "currentScreen");
	}

	static void sleep(long millis) {
		GameCanvas.sleep(millis);
	}

	/** waits until the given screen is shown and its opening fade is over */
	static <T extends UiPanel> T waitFor(Class<T> type) {
		// Polls every 50 ms for up to 30 s.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			UiPanel screen = screen();
			if (type.isInstance(screen)) {
				sleep(700);
				return type.cast(screen);
			}
			sleep(50);
		}
		Assert.fail("not shown: " + type.getName() + ", shown: " + screen());
		return null;
	}

	/** the MIDlet the emulator runs now (its own MIDletBridge, not the MIDlet loader's copy) */
	static Object runningMidlet() throws Exception {
		// The MIDlet loader's copy of MIDletBridge has statics of its own, so the emulator's class
		// is reached through the system class loader.
		return ClassLoader.getSystemClassLoader().loadClass("org.microemu.MIDletBridge").getMethod("getCurrentMIDlet")
				.invoke(null);
	}

	static void key(int keyCode) {
		GameMidlet.gameCanvas.keyPressed(keyCode);
		GameMidlet.gameCanvas.keyReleased(keyCode);
		// Press and release are sent together, and 150 ms passes before the next input.
		sleep(150);
	}

	static void tap(int x, int y) {
		GameMidlet.gameCanvas.pointerPressed(x, y);
		// The press is held 100 ms before the release, then 150 ms passes after it.
		sleep(100);
		GameMidlet.gameCanvas.pointerReleased(x, y);
		sleep(150);
	}
}
