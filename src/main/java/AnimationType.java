/**
 * Two animation kinds, kept as identity constants; the constructor drops its number.
 */
public final class AnimationType {
	public static final AnimationType NONE = new AnimationType(0);
	public static final AnimationType SCALE = new AnimationType(1);

	private AnimationType(int type) {
	}
}
