public final class LoadingState {
	// true while the level loading screen is shown
	public static boolean active = false;
}
