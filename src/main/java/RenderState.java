// written by TutorialScreen while it draws over the paused game; nothing reads it
public final class RenderState {
	/**
	 * static, so the value outlives the screen that set it
	 */
	public static boolean drawEnabled = true;
}
