/*
 * Shows a two-choice offer, Yes or No, with a wrapped body text and a title. Subclasses change
 * only the body text and where No leads, through body() and backScreen(). The selection lives in
 * selectedIndex and can change in three ways: a pointer toggle (onInputDone), up/down keys, or
 * taps. update() copies it back into the buttons' toggled state. Accepting asks the platform to
 * open hoUrl. Declining, or a failed request, shows backScreen().
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// the more-games offer (ConfirmDemoScreen makes the buy offer the same way): Yes (Forward) asks the platform to open
// HO-URL when one is set, nothing is bought in the game; No (Back) returns where the offer was opened from
public class ConfirmMoreGamesScreen extends UiPanel {
	String title = GameMidlet.labelMatched ? GameMidlet.texts[85] : GameMidlet.texts[73];
	private Button forwardItem;
	private Button backItem;
	/**
	 * 0 means Yes (Forward) and 1 means No (Back); No is the default.
	 */
	int selectedIndex = 1;
	private Vector lines;
	private Font font = Font.getFont(64, 0, 8);

	String body() {
		return GameMidlet.texts[104];
	}

	int backScreen() {
		return ScreenManager2.inGameOptionsId;
	}

	public void onEnter() {
		// The text is wrapped again on each entry, so a changed language or subclass body is
		// picked up.
		lines = GameMidlet.wrapText(body(), font, GameConfig.alpha);
		for (int i = 0; i < buttons.size(); i++) {
			Button button = (Button) buttons.elementAt(i);
			if (button.name.compareTo("Forward") == 0) {
				forwardItem = button;
			} else if (button.name.compareTo("Back") == 0) {
				backItem = button;
			} else {
				continue;
			}
			// Both named buttons get the same label colour; other buttons are left alone.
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
		// Only a release at non-negative coordinates acts; any button other than Forward counts as
		// No.
		if (point.x > -1 && point.y > -1) {
			if (button == forwardItem) {
				accept();
			} else {
				back();
			}
		}
	}

	// the MIDlet ends when the platform can open the page only after it
	void accept() {
		try {
			// In MIDP, platformRequest returns true when the MIDlet must exit before the request
			// can be served, so the MIDlet is destroyed.
			if (GameMidlet.hoUrl != null && GameMidlet.midlet.platformRequest(GameMidlet.hoUrl)) {
				GameMidlet.midlet.notifyDestroyed();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached without a URL, when the request can run while the MIDlet keeps running, or when
		// it throws.
		back();
	}

	void back() {
		try {
			listener.showScreen(backScreen());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void render(Graphics g, float delta) {
		super.render(g, delta);
		g.drawImage(view.softLeftImage, view.leftButtonPos.x, view.leftButtonPos.y, 3);
		g.drawImage(view.softRightImage, view.rightButtonPos.x, view.rightButtonPos.y, 3);
		// The shift binds after the subtraction, so a 100-pixel title starts at (360 - 100) / 2 =
		// 130.
		GameLevel.font.drawText(g, title, 360 - GameLevel.font.measureText(title) >> 1, 20);
		if (lines == null) {
			return;
		}
		g.setFont(font);
		g.setColor(255, 200, 36);
		int y = 75;
		for (int i = 0; i < lines.size(); i++) {
			// Anchor 17 is TOP | HCENTER, centring each line on x 180.
			g.drawString((String) lines.elementAt(i), 180, y, 17);
			y += font.getHeight() + 1;
		}
	}

	public void onCornerPressed(Point2 point) {
		hitButton = null;
		activeButton = null;
		// These are the bits GameCanvas.keyBit gives to fire and one soft key (act on the
		// selection), the other soft key and clear (No), and down and up (swap the choice).
		if (InputFlags.pressFlags == 1048576 || InputFlags.pressFlags == 4194304) {
			if (selectedIndex == 0) {
				accept();
			} else {
				back();
			}
		} else if (InputFlags.pressFlags == 2097152 || InputFlags.pressFlags == 32768) {
			back();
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
