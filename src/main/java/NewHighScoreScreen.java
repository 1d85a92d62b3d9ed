import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// the score made the map's top five (GameLevel.prepareLevel: GameConfig.selectedIndex = rank + 1, lastSelectedIndex =
// map): enters it into the table and shows the rank and the map; continue opens the scores table
public final class NewHighScoreScreen extends UiPanel {
	private String title = GameMidlet.texts[108];
	/**
	 * read when the screen object is made, not on entry
	 */
	private int rank = GameConfig.selectedIndex;
	/**
	 * at least 0, since the map's name is text 35 + map
	 */
	private int map = Math.max(GameConfig.lastSelectedIndex, 0);
	private Font font = Font.getFont(64, 1, 16);
	private Font smallFont = Font.getFont(64, 0, 8);
	private Vector hint;

	public void onEnter() {
		hint = GameMidlet.wrapText(GameMidlet.texts[110], smallFont, GameConfig.alpha);
		// runs on every entry, but does nothing once the save is gone
		enterScore();
	}

	// the finished game is still in the autosave (prepareLevel writes it only for a score that qualifies): its score and
	// wave go into the table, then the save is dropped, so this runs once
	private void enterScore() {
		if (!GameLevel.hasSavedState()) {
			return;
		}
		try {
			RecordSerializer store = new RecordSerializer(GameLevel.STATE_KEY, true);
			store.loadRecord();
			// reads must follow the order the autosave was written in, including fields not used
			// here
			store.transferInt(0);
			store.transferInt(0);
			String mapName = store.transferString(null);
			store.transferString(null); // secondary map
			store.transferInt(0); // difficulty
			store.transferInt(0); // game mode
			store.transferInt(0); // gold
			int score = store.transferInt(0);
			store.transferInt(0); // lives
			store.transferFloat(0.0F); // wave timer
			store.transferInt(0); // wave index
			// stored one below the wave reached: 9 gives wave 10
			int wave = store.transferInt(0) + 1;
			store.closeStore();
			SaveData.addScore(mapName, wave, score);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// cleared even when reading failed, so a broken save is not read again
		GameLevel.clearSavedState();
	}

	private void showScores() {
		try {
			ScoresScreen screen = (ScoresScreen) listener.showScreen(ScreenManager2.scoresId);
			screen.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onButtonReleased(Button button, Point2 point) {
		// key releases arrive at (-1, -1) and are handled in onCornerPressed
		if (point.x > -1 && point.y > -1) {
			showScores();
		}
	}

	public void onCornerPressed(Point2 point) {
		hitButton = null;
		activeButton = null;
		// fire, key -7's bit, key -6's bit or 32768 all continue
		if (InputFlags.pressFlags == 1048576 || InputFlags.pressFlags == 4194304
				|| InputFlags.pressFlags == 2097152 || InputFlags.pressFlags == 32768) {
			showScores();
		}
	}

	public void render(Graphics g, float delta) {
		super.render(g, delta);
		g.drawImage(view.softRightImage, view.rightButtonPos.x, view.rightButtonPos.y, 3);
		GameLevel.font.drawText(g, title, 360 - GameLevel.font.measureText(title) >> 1, 20);
		g.setFont(font);
		g.setColor(255, 255, 26);
		g.drawString(GameMidlet.texts[109] + " " + rank, 180, 230, 17);
		g.setColor(255, 200, 36);
		g.drawString(GameMidlet.texts[35 + map], 180, 230 + font.getHeight() + 10, 17);
		if (hint == null) {
			return;
		}
		g.setFont(smallFont);
		for (int i = 0; i < hint.size(); i++) {
			g.drawString((String) hint.elementAt(i), 180, 500 + i * (smallFont.getHeight() + 1), 17);
		}
	}
}
