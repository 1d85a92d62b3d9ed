/**
 * Three alignment constants, compared by identity; the constructor does not store its number.
 */
public final class Alignment {
	public static final Alignment LEFT = new Alignment(0);
	public static final Alignment CENTER = new Alignment(1);
	public static final Alignment RIGHT = new Alignment(2);

	private Alignment(int alignment) {
	}
}
