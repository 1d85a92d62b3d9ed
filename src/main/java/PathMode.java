// life stage of a walker; the id is kept in saves
public final class PathMode {
	public static final PathMode WALKING = new PathMode(0);
	public static final PathMode DYING = new PathMode(1);
	public static final PathMode DONE = new PathMode(2);

	private final int id;

	private PathMode(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static PathMode fromId(int id) {
		switch (id) {
		case 0:
			return WALKING;
		case 1:
			return DYING;
		default:
			return DONE;
		}
	}
}
