/**
 * Mutable pair of float width and height, both starting at zero.
 */
public final class ScreenSize {
	float width = 0;
	float height = 0;
}
