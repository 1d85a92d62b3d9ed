// first start: play with sound? Yes (Forward) or No (Back) is saved, then the title
public final class SoundOptionsScreen extends ConfirmMoreGamesScreen {
	public SoundOptionsScreen() {
		title = GameMidlet.texts[95];
		selectedIndex = 0;
	}

	String body() {
		return GameMidlet.texts[96];
	}

	void accept() {
		choose(true);
	}

	void back() {
		choose(false);
	}

	// 1 = on, 2 = off; the title starts the music when it is on
	private void choose(boolean soundOn) {
		Screen.soundEnabled = soundOn;
		SaveData.setOption(soundOn ? 1 : 2);
		try {
			listener.showScreen(ScreenManager2.titleScreenId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
