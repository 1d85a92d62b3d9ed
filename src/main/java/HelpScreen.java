// the help text, shown and scrolled like the about text
public final class HelpScreen extends CreditsScreen {
	public HelpScreen() {
		title = GameMidlet.texts[27];
		paragraphs = new String[] { GameMidlet.texts[97], GameMidlet.texts[98], GameMidlet.texts[99], GameMidlet.texts[100] };
	}
}
