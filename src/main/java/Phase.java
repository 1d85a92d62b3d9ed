public final class Phase
{ 

	public static final Phase STATE_ZERO = new Phase(0);
	public static final Phase STATE_ONE = new Phase(1);
	public static final Phase STATE_TWO = new Phase(2);

	private Phase(int ordinal) {
	}

}
