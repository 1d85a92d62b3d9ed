/**
 * A mutable 2D point with public float fields; the no-argument constructor gives the origin.
 */
public final class Point {
	public float x;
	public float y;

	public Point() {
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
