/*
 * Serves as the top-level canvas view for the menus: it owns a ScreenManager2 and a GameLevel,
 * which updateLoading creates lazily over several calls. Each render call first runs update and
 * then draws the current screen, and pointer events are passed to the screen manager as points.
 * The first full update picks the opening screen from the saved sound setting. When language
 * switching is enabled and a change was requested, it shows the language screen instead and holds
 * that choice back until the switch ends. The logical screen size is fixed at 360 by 640.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen2 implements CanvasView {

	GameCanvas game = null;
	ScreenManager2 scene = null;

	ScreenSize screenSize;
	GameLevel level = null;
	private boolean initialized;

	public boolean active = true;
	public Image softLeftImage = null;
	public Image softRightImage = null;
	public Point2 leftButtonPos;
	public Point2 rightButtonPos;

	public Image menuBackground = null;
	public Image buttonSelectionImage = null;
	public Image arrowUpImage = null;
	public Image arrowDownImage = null;
	public Image loadingBarImage = null;
	public Image loadingBarImage2 = null;
	public Image loadingDialogImage = null;

	// set when the language screen is opened because a language change was requested
	public static boolean languageSwitched = false;

	public MainMenuScreen2(GameCanvas game) {
		this.game = game;
		this.active = true;
		this.screenSize = new ScreenSize();
		this.screenSize.width = 360;
		this.screenSize.height = 640;
		this.leftButtonPos = new Point2(50, 610);
		this.rightButtonPos = new Point2(310, 610);
		// One try covers all six loads, so a failure leaves that image and every image after it
		// null.
		try {
			this.softLeftImage = Image.createImage("/UserInterface/map_selection_softleft.png");
			this.softRightImage = Image.createImage("/UserInterface/map_selection_softright.png");
			this.menuBackground = Image.createImage("/UserInterface/menu_bckgd.png");
			this.buttonSelectionImage = Image.createImage("/UserInterface/button_selection_text.png");
			this.arrowUpImage = Image.createImage("/UserInterface/arrow_up.png");
			this.arrowDownImage = Image.createImage("/UserInterface/arrow_down.png");
		} catch (Exception error) {
			error.printStackTrace();
		}

		this.initialized = true;
	}

	/**
	 * Work is staged across calls: the first call only creates the screen manager and returns, the
	 * next creates the level with its loading images and resources, and each later call collects
	 * garbage and resumes the level.
	 */
	public final void updateLoading() {
		try {
			if (this.scene == null) {
				this.scene = new ScreenManager2(this);
				return;
			}
			if (this.level == null) {
				this.level = new GameLevel(this, this.game.midlet);
				try {
					this.loadingBarImage = Image.createImage("/UserInterface/loading_bar.png");
					this.loadingBarImage2 = Image.createImage("/UserInterface/loading_bar2.png");
					this.loadingDialogImage = Image.createImage("/UserInterface/loading_dialog.png");
				} catch (Exception ignored) {
				}
				this.level.loadResources();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		System.gc();
		this.level.resumeGame();
	}

	public final void render(Graphics graphics, long elapsedMillis) {
		try {
			graphics.setGrayScale(255);
			// Milliseconds become seconds, so 33 ms becomes 0.033.
			float elapsedSeconds = elapsedMillis / 1000.0F;

			// While inactive, nothing is updated or drawn.
			if (this.active) {
				this.update(elapsedSeconds);
				this.scene.renderScreen(graphics, elapsedSeconds);
			}

		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	private void update(float delta) {
		// initialized stays true until the first screen has been chosen, so this block runs in
		// full only once.
		if (this.initialized) {
			if (GameMidlet.efigsEnabled) {
				if (game.languageChangeRequested) {
					game.languageChangeRequested = false;
					languageSwitched = true;
					this.scene.showScreen(ScreenManager2.languageId);
				}
				// A pending switch returns before initialized is cleared, so the sound-based
				// screen choice waits until the flag is cleared.
				if (languageSwitched) {
					scene.updateScreen(delta);
					return;
				}
			}
			try {
				// Setting 0 opens the sound options; 1 and 2 switch sound on or off and open the
				// title; any other value shows no new screen.
				switch (SaveData.getSoundSetting()) {
				case 0:
					this.scene.showScreen(ScreenManager2.soundOptionsId);
					break;
				case 1:
					Screen.soundEnabled = true;
					this.scene.showScreen(ScreenManager2.titleScreenId);
					break;
				case 2:
					Screen.soundEnabled = false;
					this.scene.showScreen(ScreenManager2.titleScreenId);
					break;
				}
			} catch (Exception error) {
				error.printStackTrace();
			}
			this.initialized = false;
		}
		this.scene.updateScreen(delta);
	}

	public final void onPress(int x, int y) {
		Point2 localPosition = new Point2(x, y);
		this.scene.handlePointerPressed(localPosition);
	}

	public final void onRelease(int x, int y) {
		Point2 localPosition = new Point2(x, y);
		this.scene.handlePointerReleased(localPosition);
	}

	public final void onDrag(int x, int y) {
		Point2 localPosition = new Point2(x, y);
		this.scene.handlePointerDragged(localPosition);
	}

	public final int getWidth() {
		// Reports zero when the view was built with a null canvas.
		if (game != null) {
			return 360;
		}
		return 0;
	}

	public final int getHeight() {
		if (game != null)
			return 640;
		return 0;
	}
}
