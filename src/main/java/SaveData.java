import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

// options, progress and high scores, kept in an own record store; every setter saves at once
public final class SaveData {
	/**
	 * everything lives in record 1 of this store
	 */
	private static final String storeName = "FieldrunnersSaveData";

	private static int sound = 0; // 0 never chosen, 1 on, 2 off
	private static int language = -1; // -1 never chosen
	private static int difficulty = 1;
	private static int gameMode = 0;
	private static Vector maps = new Vector(); // unlocked maps
	private static Vector levels = new Vector(); // maps with LevelKind.MAIN (fast-forward) unlocked
	private static Vector records = new Vector(); // "type:map": mode unlocked / message shown
	private static Hashtable scores = new Hashtable(); // map -> int[10]: waves of rows 0-4, then scores of rows 0-4

	static {
		// read once when the class is first used
		load();
	}

	// reads the store (the defaults when there is none)
	static void load() {
		// defaults first: on a failed read the fields read before it keep their values and the
		// rest stay default
		sound = 0;
		language = -1;
		difficulty = 1;
		gameMode = 0;
		maps = new Vector();
		levels = new Vector();
		records = new Vector();
		scores = new Hashtable();
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0) {
				// the first addRecord of a new store gets id 1
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				// order must match save: four ints, three string lists, then the score table
				sound = in.readInt();
				language = in.readInt();
				difficulty = in.readInt();
				gameMode = in.readInt();
				readStrings(in, maps);
				readStrings(in, levels);
				readStrings(in, records);
				// each entry is the map name, then 10 ints
				for (int n = in.readInt(); n > 0; n--) {
					String map = in.readUTF();
					int[] rows = new int[10];
					for (int i = 0; i < 10; i++)
						rows[i] = in.readInt();
					scores.put(map, rows);
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void readStrings(DataInputStream in, Vector list) throws java.io.IOException {
		for (int n = in.readInt(); n > 0; n--)
			list.addElement(in.readUTF());
	}

	private static void writeStrings(DataOutputStream out, Vector list) throws java.io.IOException {
		out.writeInt(list.size());
		for (int i = 0; i < list.size(); i++)
			out.writeUTF((String) list.elementAt(i));
	}

	/**
	 * rewrites the whole state each time; on failure it only prints, and memory keeps the new
	 * values
	 */
	private static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(sound);
			out.writeInt(language);
			out.writeInt(difficulty);
			out.writeInt(gameMode);
			writeStrings(out, maps);
			writeStrings(out, levels);
			writeStrings(out, records);
			// the count comes first; Hashtable order does not matter to load
			out.writeInt(scores.size());
			for (Enumeration e = scores.keys(); e.hasMoreElements();) {
				String map = (String) e.nextElement();
				int[] rows = (int[]) scores.get(map);
				out.writeUTF(map);
				for (int i = 0; i < 10; i++)
					out.writeInt(rows[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			try {
				if (store.getNumRecords() > 0)
					store.setRecord(1, data, 0, data.length);
				else
					store.addRecord(data, 0, data.length);
			} finally {
				// closed even when the write fails
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getSoundSetting() {
		return sound;
	}

	public static void setOption(int setting) {
		sound = setting;
		save();
	}

	public static int getLanguage() {
		return language;
	}

	public static void setLanguage(int index) {
		language = index;
		save();
	}

	public static int getDifficulty() {
		return difficulty;
	}

	public static void setDifficulty(int value) {
		difficulty = value;
		save();
	}

	public static void setGameMode(int mode) {
		gameMode = mode;
		save();
	}

	public static boolean isUnlocked(String map) {
		return maps.contains(map);
	}

	public static void addMap(String map) {
		// a map already present is not saved again
		if (!maps.contains(map)) {
			maps.addElement(map);
			save();
		}
	}

	// LevelKind.MAIN is the only kind
	public static boolean hasLevel(LevelKind kind, String map) {
		// the kind is not used
		return levels.contains(map);
	}

	public static void markLevel(LevelKind kind, String map) {
		if (!levels.contains(map)) {
			levels.addElement(map);
			save();
		}
	}

	// mode 1 extended, 2 endless: unlocked by the record of that type (GameLevel.getLevelMessage)
	public static boolean isModeUnlocked(int mode, String map) {
		return hasRecord(mode, map);
	}

	public static boolean hasRecord(int type, String map) {
		// type 2 and map "a" give "2:a"
		return records.contains(type + ":" + map);
	}

	public static void writeRecord(int type, String map) {
		if (!hasRecord(type, map)) {
			records.addElement(type + ":" + map);
			save();
		}
	}

	/**
	 * an unknown map gets an empty table that is kept, and written with the next save
	 */
	private static int[] rows(String map) {
		int[] rows = (int[]) scores.get(map);
		if (rows == null) {
			rows = new int[10];
			scores.put(map, rows);
		}
		return rows;
	}

	// the wave reached in that row; 0 = empty row
	public static int getRating(String map, int row) {
		// row is 0-4
		return rows(map)[row];
	}

	// the score of that row, as text
	public static String getRequirement(String map, int row) {
		return String.valueOf(rows(map)[5 + row]);
	}

	// the row (0-4) a score would take, best score first (a tie goes above the older row); -1 when it is too low
	public static int computeRank(String map, int wave, int score) {
		int[] rows = rows(map);
		for (int i = 0; i < 5; i++)
			if (rows[i] <= 0 || score >= rows[5 + i])
				return i;
		return -1;
	}

	// enters a score into the map's table (wave = the wave reached, at least 1)
	public static void addScore(String map, int wave, int score) {
		int rank = computeRank(map, wave, score);
		if (rank < 0)
			return;
		int[] rows = rows(map);
		// rows from the rank down move one place; row 4 drops out
		for (int i = 4; i > rank; i--) {
			rows[i] = rows[i - 1];
			rows[5 + i] = rows[5 + i - 1];
		}
		// a wave and its score stay in the same row
		rows[rank] = wave;
		rows[5 + rank] = score;
		save();
	}
}
