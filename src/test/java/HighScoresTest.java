import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** The end of a level: the new high score, the scores table and what is kept of it, in this order (the demo reaches all). */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoresTest {
	/**
	 * Static because the tests run in name order and each builds on the previous one's table and
	 * screen.
	 */
	private static int score; // of a level lost in wave 1 without a kill: the gold x 10

	private static String[] texts(int a, int b, int c, int d, int e) {
		return new String[] { "" + a, "" + b, "" + c, "" + d, "" + e };
	}

	@Test
	public void a_aScoreInTheTopFiveShowsItsRankAndMapThenTheTable() {
		Levels.firstStart();
		GameLevel level = Levels.start(0, 0);
		score = level.playerState.y * 10;
		// The wave-9 entry stays first. The wave-3 entry has the same score as the new one.
		SaveData.addScore("grasslands", 9, score + 1000);
		SaveData.addScore("grasslands", 3, score);
		SaveData.addScore("grasslands", 2, score / 2);
		Levels.leak(level);
		NewHighScoreScreen entry = Levels.playUntil(NewHighScoreScreen.class, 30);
		assertEquals(2, Play.field(entry, "rank")); // above the older equal score
		assertEquals(0, Play.field(entry, "map"));
		Play.key(Play.FIRE);
		Play.waitFor(ScoresScreen.class);
	}

	@Test
	public void b_theTableShowsTheBestFiveWithTheNewEntryHighlightedThenTheTitleAndKeepsIt() {
		ScoresScreen table = (ScoresScreen) Play.screen();
		assertArrayEquals(new String[] { "9", "1", "3", "2", "-" }, (String[]) Play.field(table, "waves"));
		// Equal scores are both kept. The new wave-1 entry sits above the older wave-3 one.
		String[] scores = texts(score + 1000, score, score, score / 2, 0);
		// The fifth slot is empty and shows "-".
		scores[4] = "-";
		assertArrayEquals(scores, (String[]) Play.field(table, "scores"));
		// The new entry's rank 2 highlights row index 1.
		assertEquals(1, Play.field(table, "highlight"));
		Play.key(Play.FIRE);
		Play.waitFor(TitleScreen.class);
		// Leaving through the table leaves no saved level.
		assertFalse(GameLevel.hasSavedState());
		SaveData.load(); // as a new start reads it
		assertEquals(1, SaveData.getRating("grasslands", 1));
		assertEquals("" + score, SaveData.getRequirement("grasslands", 1));
	}

	@Test
	public void c_aScoreBelowAFullTopFiveOpensTheTableDirectly() {
		// Four entries above the new score push the equal ones out. The new score then ranks below
		// a full top five: no entry screen and no highlight.
		for (int i = 1; i <= 4; i++)
			SaveData.addScore("grasslands", 4, score + i);
		Levels.leak(Levels.start(0, 0));
		ScoresScreen table = Levels.playUntil(ScoresScreen.class, 30);
		assertArrayEquals(texts(score + 1000, score + 4, score + 3, score + 2, score + 1), (String[]) Play.field(table, "scores"));
		assertEquals(-1, Play.field(table, "highlight"));
		assertFalse(GameLevel.hasSavedState());
		Play.key(Play.FIRE);
		Play.waitFor(TitleScreen.class);
	}
}
