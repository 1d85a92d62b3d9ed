import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the game's screen: loads the game in its own thread, then runs the frame loop into a 360x640 buffer
public final class GameCanvas extends Canvas implements Runnable {
	// name of the resource being loaded (null when done)
	public static String currentLabel = null;
	// set while the HUD's configure menu is open
	public static boolean configureOpen = false;

	GameMidlet midlet;
	boolean languageChangeRequested = false;

	private MainMenuScreen2 view = null;
	/**
	 * all drawing goes into this fixed 360x640 buffer; paint centres it and pointer input is
	 * shifted by the same margins
	 */
	private Image buffer = Image.createImage(360, 640);
	private Graphics bufferGraphics = buffer.getGraphics();
	private Vector events = new Vector(); // int[] {kind, x, y}: 0 press, 1 drag, 2 release, 3 key press, 4 key release (x = key bit)
	private boolean paused = false;
	private int loadSteps = 0;

	/**
	 * loading starts on its own thread before the canvas is shown
	 */
	public GameCanvas(boolean suppressKeyEvents, boolean fullScreen, GameMidlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(fullScreen);
		new Thread(this).start();
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public Graphics getGraphics() {
		return bufferGraphics;
	}

	public void run() {
		// with no saved language the language screen is asked for; otherwise the saved index is
		// used
		if (GameMidlet.efigsEnabled) {
			if (SaveData.getLanguage() < 0)
				languageChangeRequested = true;
			else
				GameMidlet.languageIndex = SaveData.getLanguage();
		}
		GameMidlet.reloadStrings();
		GameConfig.screen = new Screen();
		view = new MainMenuScreen2(this);
		view.updateLoading(); // the screen manager
		view.updateLoading(); // the game data, with step() frames
		long last = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			// last moves on while paused, so the first frame after resume gets no long delta
			if (paused) {
				last = now;
				sleep(100);
				continue;
			}
			// texts are reloaded on this thread, between frames
			if (TextLoader.loadState == 2)
				changeLanguage();
			dispatchEvents();
			// milliseconds, capped at 100 so a stall advances the game at most 100 ms in one frame
			view.render(bufferGraphics, Math.min(now - last, 100L));
			last = now;
			// keep the chosen language (the first choice of English reloads nothing)
			if (GameMidlet.efigsEnabled && !languageChangeRequested && !MainMenuScreen2.languageSwitched && SaveData.getLanguage() != GameMidlet.languageIndex)
				SaveData.setLanguage(GameMidlet.languageIndex);
			flush();
			// about 33 ms per frame; a 20 ms frame sleeps 13, and at least 5 ms is always slept
			sleep(Math.max(33L - (System.currentTimeMillis() - now), 5L));
		}
	}

	// reload the texts; the language screen is made again in them (a first choice goes on to the sound question)
	private void changeLanguage() {
		// read before the flag is cleared below
		boolean firstChoice = MainMenuScreen2.languageSwitched;
		GameMidlet.reloadStrings();
		SaveData.setLanguage(GameMidlet.languageIndex);
		MainMenuScreen2.languageSwitched = false;
		if (!firstChoice)
			view.scene.showScreen(ScreenManager2.languageId);
		view.scene.onLocaleChanged(ScreenManager2.languageScreen);
		// back to 0 so the reload runs once
		TextLoader.loadState = 0;
	}

	private void dispatchEvents() {
		// events are taken one at a time under the lock; handlers run outside it, so input can be
		// queued meanwhile
		while (!events.isEmpty()) {
			int[] event;
			synchronized (events) {
				event = (int[]) events.elementAt(0);
				events.removeElementAt(0);
			}
			switch (event[0]) {
			case 0:
				view.onPress(event[1], event[2]);
				break;
			case 1:
				view.onDrag(event[1], event[2]);
				break;
			case 2:
				view.onRelease(event[1], event[2]);
				break;
			case 3:
				// a key is seen through InputFlags only during this one call at (-1, -1); the
				// flags are cleared after it
				InputFlags.pressFlags = event[1];
				view.onPress(-1, -1);
				InputFlags.pressFlags = 0;
				break;
			case 4:
				InputFlags.releaseFlags = event[1];
				view.onRelease(-1, -1);
				InputFlags.releaseFlags = 0;
				break;
			}
		}
	}

	private void queue(int kind, int x, int y) {
		synchronized (events) {
			events.addElement(new int[] { kind, x, y });
		}
	}

	private void flush() {
		repaint();
		// waits until paint has copied the buffer before the next frame draws into it
		serviceRepaints();
	}

	// one frame of the load progress (GameLevel.loadResources calls it once per resource)
	public void step() {
		loadSteps++;
		Graphics g = bufferGraphics;
		g.setClip(0, 0, 360, 640);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 360, 640);
		int x = (360 - view.loadingDialogImage.getWidth()) / 2;
		int y = (640 - view.loadingDialogImage.getHeight()) / 2;
		g.drawImage(view.loadingDialogImage, x, y, 0);
		// the fill lies in x 25-175, y 17-27 of the bar images; 12 resources are loaded
		g.setClip(x + 25, y + 17, 150 * Math.min(loadSteps, 12) / 12, 10);
		g.drawImage((loadSteps & 1) == 0 ? view.loadingBarImage : view.loadingBarImage2, x, y, 0);
		g.setClip(0, 0, 360, 640);
		if (currentLabel != null) {
			g.setColor(255, 255, 255);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString(currentLabel, 180, y + view.loadingDialogImage.getHeight() + 8, Graphics.TOP | Graphics.HCENTER);
		}
		flush();
	}

	public void pauseGame() {
		paused = true;
		if (GameConfig.screen != null)
			GameConfig.screen.stop();
		// the level is asked to pause too; resumeGame does not undo that
		if (view != null && view.level != null)
			view.level.requestPause();
	}

	public void resumeGame() {
		paused = false;
		if (GameConfig.screen != null)
			GameConfig.screen.resume();
	}

	protected void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// on a 480x800 screen the buffer goes to (60, 80); the margins stay black
		g.drawImage(buffer, (getWidth() - 360) / 2, (getHeight() - 640) / 2, Graphics.TOP | Graphics.LEFT);
	}

	protected void pointerPressed(int x, int y) {
		// on a 480x800 screen a touch at (70, 100) becomes (10, 20); touches outside the buffer
		// give negative or oversized values
		queue(0, x - (getWidth() - 360) / 2, y - (getHeight() - 640) / 2);
	}

	protected void pointerDragged(int x, int y) {
		queue(1, x - (getWidth() - 360) / 2, y - (getHeight() - 640) / 2);
	}

	protected void pointerReleased(int x, int y) {
		queue(2, x - (getWidth() - 360) / 2, y - (getHeight() - 640) / 2);
	}

	protected void keyPressed(int keyCode) {
		int bit = keyBit(keyCode);
		if (bit != 0)
			queue(3, bit, 0);
	}

	protected void keyReleased(int keyCode) {
		int bit = keyBit(keyCode);
		if (bit != 0)
			queue(4, bit, 0);
	}

	// the InputFlags bit of a key: digits 1<<0..1<<9, * 1024, # 2048, clear 32768, up, down, left, right, fire, soft keys
	private int keyBit(int keyCode) {
		// KEY_NUM0..KEY_NUM9 are consecutive codes: key 5 gives 1 << 5 = 32
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return 1 << (keyCode - KEY_NUM0);
		switch (keyCode) {
		case KEY_STAR:
			return 1024;
		case KEY_POUND:
			return 2048;
		case -8:
			return 32768;
		case -6:
			return 0x200000;
		case -7:
			return 0x400000;
		}
		// getGameAction throws IllegalArgumentException for an invalid code; the key then gets no
		// bit and is ignored
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		switch (action) {
		case UP:
			return 0x10000;
		case DOWN:
			return 0x20000;
		case LEFT:
			return 0x40000;
		case RIGHT:
			return 0x80000;
		case FIRE:
			return 0x100000;
		}
		return 0;
	}
}
