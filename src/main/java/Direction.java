// facing of a walker; the id is kept in saves
public final class Direction {
	public static final Direction UP = new Direction(0);
	public static final Direction RIGHT = new Direction(1);
	public static final Direction DOWN = new Direction(2);
	public static final Direction LEFT = new Direction(3);

	/**
	 * This is the value written to saves; getId and fromId map it both ways.
	 */
	private final int id;

	private Direction(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Any id other than 0, 1 or 2 gives LEFT, so even an unknown saved value yields a facing.
	 */
	public static Direction fromId(int id) {
		switch (id) {
		case 0:
			return UP;
		case 1:
			return RIGHT;
		case 2:
			return DOWN;
		default:
			return LEFT;
		}
	}
}
