// kind of per-map progress flag kept by SaveData; MAIN = fast-forward unlocked
public final class LevelKind {
	public static final LevelKind MAIN = new LevelKind(0);

	private LevelKind(int id) {
	}
}
