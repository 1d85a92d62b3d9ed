// the game data could not be loaded: an alert tells so, then the MIDlet ends (GameMidlet.showAlert)
public final class LoadErrorScreen {
	public LoadErrorScreen(GameLevel level) {
		GameMidlet.showAlert(GameMidlet.texts[107]);
	}
}
