/*
 * Adds scores to a map's five-row table and checks where computeRank places a new score and how
 * addScore reorders the rows, each test on its own map.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The ranking rules of a map's five high scores (one map per test: the tables are kept per map). */
@RunWith(MidletRunner.class)
public class ScoreRulesTest {
	/**
	 * Lists the five rows as rating:requirement, so an empty row reads 0:0.
	 */
	private static String scores(String map) {
		String rows = "";
		for (int i = 0; i < 5; i++)
			rows += SaveData.getRating(map, i) + ":" + SaveData.getRequirement(map, i) + " ";
		return rows.trim();
	}

	@Test
	public void aTieRanksAboveTheOlderEqualScore() {
		SaveData.addScore("grasslands", 3, 500);
		// Rank 0 for an equal 500 puts the new score above the older one.
		assertEquals(0, SaveData.computeRank("grasslands", 7, 500));
		SaveData.addScore("grasslands", 7, 500);
		assertEquals("7:500 3:500 0:0 0:0 0:0", scores("grasslands"));
	}

	@Test
	public void aFullTableKeepsTheBestFiveInOrderAndDropsItsLowest() {
		int[] order = { 300, 100, 500, 200, 400 };
		for (int i = 0; i < order.length; i++)
			SaveData.addScore("crossroads", order[i] / 100, order[i]);
		assertEquals("5:500 4:400 3:300 2:200 1:100", scores("crossroads"));
		// 250 falls below 500, 400 and 300, so it takes index 3.
		assertEquals(3, SaveData.computeRank("crossroads", 9, 250));
		SaveData.addScore("crossroads", 9, 250);
		assertEquals("5:500 4:400 3:300 9:250 2:200", scores("crossroads"));
		SaveData.addScore("crossroads", 8, 200); // equal to the lowest: still enters
		assertEquals("5:500 4:400 3:300 9:250 8:200", scores("crossroads"));
	}

	@Test
	public void aScoreBelowAFullTableIsNotEntered() {
		for (int i = 1; i <= 5; i++)
			SaveData.addScore("drylands", i, i * 100);
		// 99 is below 100, the lowest row of a full table, so the rank is -1 and the table stays
		// unchanged.
		assertEquals(-1, SaveData.computeRank("drylands", 9, 99));
		SaveData.addScore("drylands", 9, 99);
		assertEquals("5:500 4:400 3:300 2:200 1:100", scores("drylands"));
	}
}
