// stand-in for buying the full game (no store): the buy offer of the demo answers "unpaid", the game stays the demo;
// shown from the options or at the end of the demo (showOnLoad: No then returns to the title)
public final class ConfirmDemoScreen extends ConfirmMoreGamesScreen {
	boolean showOnLoad = false;

	public ConfirmDemoScreen() {
		title = GameMidlet.texts[80];
	}

	// sets the texts and buttons up, as the activation does
	public void open() {
		// onEnter wraps body(), so showOnLoad must be set before open
		onEnter();
	}

	String body() {
		// 106 at the end of the demo, 105 from the options
		return GameMidlet.texts[showOnLoad ? 106 : 105];
	}

	int backScreen() {
		return showOnLoad ? ScreenManager2.titleScreenId : ScreenManager2.inGameOptionsId;
	}
}
