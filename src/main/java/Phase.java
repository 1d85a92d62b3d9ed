/**
 * Three fixed instances compared by identity; the constructor discards its ordinal.
 */
public final class Phase
{ 

	public static final Phase RUNNING = new Phase(0);
	public static final Phase PAUSED = new Phase(1);
	public static final Phase STOPPED = new Phase(2);

	private Phase(int ordinal) {
	}

}
