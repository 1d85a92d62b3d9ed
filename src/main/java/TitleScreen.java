/*
 * Runs the title menu of three items, whose order in names matches the item numbers open takes: 0
 * starts or resumes a game, 1 shows the options and 2 asks to confirm the exit. Touches and keys
 * share the selected index. A pressed button or two of the corner keys move it, and update copies
 * it into each button's toggled state every frame. A select key opens the item only on release
 * after its press. playIntro starts the menu track, and onEnter sets the labels and their colour.
 */
import javax.microedition.lcdui.Graphics;

// the main menu: Play (new or resume), Options, Exit (confirmation); keys move the highlight, select opens
public final class TitleScreen extends UiPanel {
	private static final String[] names = { "Play", "Options", "Exit" };

	// the menu music was started once; GameConfig.trialMode is set whenever a game was left (its music differs)
	private static boolean introPlayed = false;

	private int selected = 0;
	private boolean selectPressed = false;

	// starts the menu music when the title is reached at start-up or back from a game
	public void playIntro() {
		// Track 0 starts on the first arrival, or again after a game has set trialMode; otherwise
		// it is not restarted here, and with sound off nothing is played.
		if (Screen.soundEnabled && (!introPlayed || GameConfig.trialMode)) {
			GameConfig.screen.play(0);
		}
		introPlayed = true;
		GameConfig.trialMode = false;
	}

	public void onEnter() {
		for (int i = 0; i < buttons.size(); i++) {
			Button button = (Button) buttons.elementAt(i);
			if (button.name.compareTo("Play") == 0) {
				button.setLabel(GameMidlet.texts[71]);
			} else if (button.name.compareTo("Options") == 0) {
				button.setLabel(GameMidlet.texts[10]);
			} else if (button.name.compareTo("Exit") != 0) {
				continue;
			}
			button.label.red = 255;
			button.label.green = 255;
			button.label.blue = 26;
		}
	}

	// a touched button becomes the highlighted one
	public void onInputDone() {
		for (int i = 0; i < buttons.size(); i++) {
			Button button = (Button) buttons.elementAt(i);
			if (button.state == ButtonState.PRESSED) {
				for (int j = 0; j < names.length; j++) {
					if (button.name.compareTo(names[j]) == 0) {
						// A pressed button whose name is not in names leaves the selection as it
						// is.
						selected = j;
					}
				}
			}
		}
	}

	public void onButtonReleased(Button button, Point2 point) {
		// A missing button, or a release at negative coordinates, opens nothing.
		if (button != null && point.x > -1 && point.y > -1) {
			for (int j = 0; j < names.length; j++) {
				if (button.name.compareTo(names[j]) == 0) {
					open(j);
				}
			}
		}
	}

	private void open(int item) {
		try {
			if (item == 0) {
				UiPanel screen = listener.showScreen(ScreenManager2.newOrResumeGameId);
				// The screen returned by showScreen gets onEnter here, but only when it is not
				// null.
				if (screen != null) {
					screen.onEnter();
				}
			} else if (item == 1) {
				listener.showScreen(ScreenManager2.inGameOptionsId);
			} else {
				listener.showScreen(ScreenManager2.confirmExitGameId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCornerPressed(Point2 point) {
		hitButton = null;
		activeButton = null;
		if (InputFlags.pressFlags == 4194304 || InputFlags.pressFlags == 1048576) {
			// Select only arms selectPressed; onCornerReleased opens the item, so a release
			// without this press does nothing.
			selectPressed = true;
		} else if (InputFlags.pressFlags == 2097152 || InputFlags.pressFlags == 32768) {
			open(2);
		} else if (InputFlags.pressFlags == 131072) {
			// The selection wraps both ways: forward from 2 gives 0, and back from 0 gives (0 + 3
			// - 1) % 3 = 2.
			selected = (selected + 1) % names.length;
		} else if (InputFlags.pressFlags == 65536) {
			selected = (selected + names.length - 1) % names.length;
		}
	}

	public void onCornerReleased(Point2 point) {
		if ((InputFlags.releaseFlags == 4194304 || InputFlags.releaseFlags == 1048576) && selectPressed) {
			selectPressed = false;
			open(selected);
		}
		activeButton = null;
	}

	public void update(float delta) {
		super.update(delta);
		for (int i = 0; i < buttons.size(); i++) {
			Button button = (Button) buttons.elementAt(i);
			// Exactly the button named by names[selected] is toggled, and all others are cleared.
			button.toggled = button.name.compareTo(names[selected]) == 0;
		}
	}

	public void render(Graphics graphics, float delta) {
		super.render(graphics, delta);
		graphics.drawImage(view.softLeftImage, view.leftButtonPos.x, view.leftButtonPos.y, 3);
		graphics.drawImage(view.softRightImage, view.rightButtonPos.x, view.rightButtonPos.y, 3);
	}
}
