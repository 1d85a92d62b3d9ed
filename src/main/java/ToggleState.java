/**
 * Two fixed instances compared by identity; the constructor stores nothing.
 */
public final class ToggleState
{ 
    public static final ToggleState ON = new ToggleState(0);
    public static final ToggleState OFF = new ToggleState(1);

    private ToggleState(int ordinal) {
    }

}
