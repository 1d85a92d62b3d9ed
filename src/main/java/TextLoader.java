/**
 * Holds only static state, shared by every screen, starting at 0.
 */
public final class TextLoader {
	// 2 = the language was changed: GameCanvas reloads the texts
	public static int loadState = 0;
}
