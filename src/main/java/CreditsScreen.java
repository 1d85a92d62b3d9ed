/*
 * Shows several paragraphs as one scrollable list of lines, with an empty line between paragraphs,
 * between y 75 and 570. onEnter builds the lines once. firstLine is the only scroll state, and
 * scroll() always clamps it. Keys, drags and taps on the arrow zones all go through scroll().
 * render draws the lines that fit from firstLine on, with arrows only where more text lies above
 * or below.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// the about text (HelpScreen shows the help text the same way): wrapped paragraphs that scroll by lines with
// up/down, a drag or a tap on the arrows; X or back returns to the options
public class CreditsScreen extends UiPanel {
	String title = GameMidlet.texts[28];
	/**
	 * The last paragraph has the version appended.
	 */
	String[] paragraphs = { GameMidlet.texts[101], GameMidlet.texts[102], GameMidlet.texts[103] + " " + GameConfig.version };

	private static final int top = 75;
	private static final int bottom = 570;
	private Vector lines;
	private Font font = null;
	private int firstLine = 0;
	private int dragY = 0;

	public void onEnter() {
		// The lines are built only on the first entry; firstLine is not reset, so reopening keeps
		// the scroll position.
		if (font == null) {
			font = Font.getFont(64, 0, 8);
			lines = new Vector();
			for (int i = 0; i < paragraphs.length; i++) {
				if (i > 0) {
					lines.addElement("");
				}
				Vector wrapped = GameMidlet.wrapText(paragraphs[i], font, GameConfig.alpha);
				for (int j = 0; j < wrapped.size(); j++) {
					lines.addElement(wrapped.elementAt(j));
				}
			}
		}
	}

	private int lineHeight() {
		return font.getHeight() + 1;
	}

	private int visibleLines() {
		// For example, a 15-pixel font gives 16-pixel lines, and 495 / 16 = 30 lines.
		return (bottom - top) / lineHeight();
	}

	private void scroll(int count) {
		// Clamped to 0..lines-visible; with 10 lines and 30 visible the upper bound is -20, and
		// the outer max makes it 0.
		firstLine = Math.max(0, Math.min(firstLine + count, lines.size() - visibleLines()));
	}

	private void back() {
		try {
			listener.showScreen(ScreenManager2.inGameOptionsId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onButtonReleased(Button button, Point2 point) {
		if (button != null && point.x > -1 && point.y > -1
				&& button.releaseSelector.compareTo("onButtonReleaseX:withTouches:withEvent:") == 0) {
			back();
		}
	}

	// a tap on an arrow scrolls a page; a drag scrolls with the finger
	public void onPointerPressed(Point2 touch) {
		super.onPointerPressed(touch);
		dragY = touch.y;
		// The arrow zones are x 130..229, in the 30 pixels above top or below bottom; a tap there
		// moves a whole page.
		if (lines != null && hitButton == null && touch.x >= 130 && touch.x < 230) {
			if (touch.y < top && touch.y >= top - 30) {
				scroll(-visibleLines());
			} else if (touch.y >= bottom && touch.y < bottom + 30) {
				scroll(visibleLines());
			}
		}
	}

	public void onPointerDragged(Point2 touch) {
		super.onPointerDragged(touch);
		if (lines != null) {
			// Dragging up scrolls forward. With dragY 300, touch at 260 and 16-pixel lines, count
			// is 2 and dragY becomes 268, so the 8-pixel remainder carries over.
			int count = (dragY - touch.y) / lineHeight();
			if (count != 0) {
				scroll(count);
				dragY -= count * lineHeight();
			}
		}
	}

	public void onCornerPressed(Point2 point) {
		hitButton = null;
		activeButton = null;
		// Fire, both soft keys and clear go back; down scrolls one line forward and up one line
		// back.
		if (InputFlags.pressFlags == 2097152 || InputFlags.pressFlags == 32768
				|| InputFlags.pressFlags == 4194304 || InputFlags.pressFlags == 1048576) {
			back();
		} else if (lines != null && InputFlags.pressFlags == 131072) {
			scroll(1);
		} else if (lines != null && InputFlags.pressFlags == 65536) {
			scroll(-1);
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
		int y = top;
		for (int i = firstLine; i < lines.size() && i < firstLine + visibleLines(); i++) {
			g.drawString((String) lines.elementAt(i), 180, y, 17);
			y += lineHeight();
		}
		// Arrows are drawn only when an image exists and there is text beyond the shown lines.
		if (firstLine > 0 && view.arrowUpImage != null) {
			g.drawImage(view.arrowUpImage, 180, top - 15, 3);
		}
		if (firstLine + visibleLines() < lines.size() && view.arrowDownImage != null) {
			g.drawImage(view.arrowDownImage, 180, bottom + 15, 3);
		}
	}
}
