// the key of the current key event as a bit: set by GameCanvas (and UiPanel's soft-key zones), read by the screens
public final class InputFlags {
	public static int pressFlags = 0;
	public static int releaseFlags = 0;
}
