/**
 * Mutable holder of three package-visible int fields with no behavior.
 */
public final class IntTriple {
	int x;
	int y;
	int z;
}
