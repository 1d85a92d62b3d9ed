import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// first start: play with sound? Yes (Forward) or No (Back) is saved, then the title
public final class SoundOptionsScreen extends UiPanel {
	private String title = GameMidlet.texts[95];
	private Button forwardItem;
	private Button backItem;
	private int selectedIndex = 0;
	private Vector lines;
	private Font font = null;

	public void onExit() {
		if (font == null) {
			font = Font.getFont(64, 0, 8);
			lines = GameMidlet.wrapText(GameMidlet.texts[96], font, GameConfig.alpha);
		}
		for (int i = 0; i < buttons.size(); i++) {
			Button button = (Button) buttons.elementAt(i);
			if (button.name.compareTo("Forward") == 0) {
				forwardItem = button;
			} else if (button.name.compareTo("Back") == 0) {
				backItem = button;
			} else {
				continue;
			}
			button.label.red = 255;
			button.label.green = 255;
			button.label.blue = 26;
		}
	}

	public void onInputDone() {
		if (forwardItem != null && forwardItem.toggled) {
			selectedIndex = 0;
		}
		if (backItem != null && backItem.toggled) {
			selectedIndex = 1;
		}
	}

	public void onButtonReleased(Button button, Point2 point) {
		if (point.x > -1 && point.y > -1) {
			choose(button == forwardItem);
		}
	}

	// 1 = on, 2 = off; the title starts the music when it is on
	private void choose(boolean soundOn) {
		Screen.soundEnabled = soundOn;
		SaveData.setOption(soundOn ? 1 : 2);
		try {
			listener.showScreen(ScreenManager2.titleScreenId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void render(Graphics g, float delta) {
		super.render(g, delta);
		g.drawImage(view.softLeftImage, view.leftButtonPos.x, view.leftButtonPos.y, 3);
		g.drawImage(view.softRightImage, view.rightButtonPos.x, view.rightButtonPos.y, 3);
		GameLevel.font.drawText(g, title, 360 - GameLevel.font.measureText(title) >> 1, 20);
		if (lines == null) {
			return;
		}
		g.setFont(font);
		g.setColor(255, 200, 36);
		int y = 75;
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), 180, y, 17);
			y += font.getHeight() + 1;
		}
	}

	public void onCornerPressed(Point2 point) {
		hitButton = null;
		activeButton = null;
		if (InputFlags.pressFlags == 1048576 || InputFlags.pressFlags == 4194304) {
			choose(selectedIndex == 0);
		} else if (InputFlags.pressFlags == 2097152 || InputFlags.pressFlags == 32768) {
			choose(false);
		} else if (InputFlags.pressFlags == 131072 || InputFlags.pressFlags == 65536) {
			selectedIndex = 1 - selectedIndex;
		}
	}

	public void update(float delta) {
		if (forwardItem != null) {
			forwardItem.toggled = selectedIndex == 0;
		}
		if (backItem != null) {
			backItem.toggled = selectedIndex == 1;
		}
	}
}
