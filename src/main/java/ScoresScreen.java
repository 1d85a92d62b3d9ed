/*
 * Shows the five-row score table of one map, read from SaveData on the first entry, with the row
 * of a new entry highlighted; a touch release or any of four corner keys returns to the title
 * screen. open fills the wave texts, score texts and highlight that render draws, and until open
 * has run, render shows only the heading.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// the five best rows of the last played map (wave reached, score), best first; the row of the new high score is
// highlighted; continue or back returns to the title
public final class ScoresScreen extends UiPanel {
	private String title = GameMidlet.texts[111];
	private String mapTitle = null;
	private String[] waves = new String[5];
	private String[] scores = new String[5];
	private int highlight = -1;
	private Font font = Font.getFont(64, 0, 16);

	// reads the table of the map GameConfig.lastSelectedIndex; GameConfig.selectedIndex is the new entry's rank + 1
	public void open() {
		// A negative last selection falls back to map 0, so -1 reads the first map's table and
		// title.
		int map = Math.max(GameConfig.lastSelectedIndex, 0);
		String mapName = GameLevel.getMapName(map);
		mapTitle = GameMidlet.texts[35 + map];
		for (int i = 0; i < 5; i++) {
			// A wave of 0 marks an empty row, shown as a dash in both columns.
			if (SaveData.getRating(mapName, i) > 0) {
				waves[i] = String.valueOf(SaveData.getRating(mapName, i));
				scores[i] = SaveData.getRequirement(mapName, i);
			} else {
				waves[i] = "-";
				scores[i] = "-";
			}
		}
		// selectedIndex 2 highlights row 1; 0 or below gives -1, which matches no row.
		highlight = GameConfig.selectedIndex > 0 ? GameConfig.selectedIndex - 1 : -1;
	}

	public void onEnter() {
		// open runs only while mapTitle is null, so later entries keep the rows read the first
		// time.
		if (mapTitle == null) {
			open();
		}
	}

	private void close() {
		try {
			listener.showScreen(ScreenManager2.titleScreenId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onButtonReleased(Button button, Point2 point) {
		// A release at negative coordinates closes nothing.
		if (point.x > -1 && point.y > -1) {
			close();
		}
	}

	public void onCornerPressed(Point2 point) {
		hitButton = null;
		activeButton = null;
		if (InputFlags.pressFlags == 1048576 || InputFlags.pressFlags == 4194304
				|| InputFlags.pressFlags == 2097152 || InputFlags.pressFlags == 32768) {
			close();
		}
	}

	public void render(Graphics g, float delta) {
		super.render(g, delta);
		g.drawImage(view.softRightImage, view.rightButtonPos.x, view.rightButtonPos.y, 3);
		// Centres the heading on the 360-pixel width: a text 100 wide starts at (360 - 100) >> 1 =
		// 130.
		GameLevel.font.drawText(g, title, 360 - GameLevel.font.measureText(title) >> 1, 20);
		if (mapTitle == null) {
			return;
		}
		g.setFont(font);
		int rowHeight = font.getHeight() + 16;
		g.setColor(255, 255, 26);
		g.drawString(mapTitle, 180, 80, 17);
		int y = 150;
		g.drawString(GameMidlet.texts[112], 150, y, 17);
		g.drawString(GameMidlet.texts[113], 300, y, 24);
		for (int i = 0; i < 5; i++) {
			y += rowHeight;
			// The colour is set again for each row, because the highlighted row leaves it white.
			if (i == highlight) {
				g.setColor(160, 60, 30);
				g.fillRect(30, y - 8, 300, rowHeight);
				g.setColor(255, 255, 255);
			} else {
				g.setColor(255, 200, 36);
			}
			g.drawString((i + 1) + ".", 40, y, 20);
			g.drawString(waves[i], 150, y, 17);
			g.drawString(scores[i], 300, y, 24);
		}
	}
}
