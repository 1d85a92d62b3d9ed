import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the "loading" screen: shows the progress bar while it builds the HUD and loads the level in view.level,
// one step per frame once it has been drawn, then makes the HUD current
public final class Loader extends UiPanel {
	/**
	 * one step for each case of update
	 */
	private static final int STEPS = 5;

	private boolean started = false;
	private boolean drawn = false;
	private boolean flip = false;
	private int step = 0;
	private String label = GameMidlet.texts[72];

	public Loader() {
	}

	public void start() {
		started = true;
	}

	// ScreenManager2 calls onEnter when this screen becomes current: loading starts by itself
	public void onEnter() {
		start();
	}

	public void update(float delta) {
		super.update(delta);
		// waits until the bar has been drawn once, then runs one step per update
		if (!started || !drawn || step >= STEPS) {
			return;
		}
		GameLevel level = view.level;
		try {
			switch (step) {
			case 0:
				// any game mode other than 0 gets the extended HUD
				listener.showHud(level.gameMode != 0 ? ScreenManager2.gameHudExtendedId : ScreenManager2.gameHudId);
				break;
			case 1:
				// needs the HUD shown in step 0
				level.loadMap(level.secondaryName, listener.getHudScreen());
				break;
			case 2:
				level.resetLevel();
				break;
			case 3:
				// resuming: saveGame reads the saved game; a new level opens with its hint
				if (level.paused) {
					level.saveGame();
				} else {
					level.showMessage();
				}
				break;
			case 4:
				listener.activateHud();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		step++;
	}

	public void render(Graphics graphics, float delta) {
		super.render(graphics, delta);

		Image frame = view.loadingDialogImage;
		int x = (360 - frame.getWidth()) / 2;
		int y = (640 - frame.getHeight()) / 2;
		graphics.drawImage(frame, x, y, 0);
		// step 2 of 5 fills 60 px
		graphics.setClip(x + 25, y + 17, 150 * step / STEPS, 10);
		graphics.drawImage(flip ? view.loadingBarImage : view.loadingBarImage2, x, y, 0);
		flip = !flip;
		graphics.setClip(0, 0, 360, 640);

		if (GameLevel.font != null && label != null) {
			GameLevel.font.drawText(graphics, label, (360 - GameLevel.font.measureText(label)) >> 1, 20);
		}
		drawn = true;
	}
}
