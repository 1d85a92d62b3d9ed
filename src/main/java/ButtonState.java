/**
 * Three button states as shared instances, compared by reference; the constructor keeps no value.
 */
public final class ButtonState {
	public static final ButtonState NORMAL = new ButtonState(0);
	public static final ButtonState PRESSED = new ButtonState(1);
	public static final ButtonState SELECTED = new ButtonState(2);

	private ButtonState(int state) {
	}
}
