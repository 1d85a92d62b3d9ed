import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// the music: one looping track at a time, heard only while sound is on
public final class Screen {
	public static boolean soundEnabled = false;

	// tracks: 0 is the menu music, then the map themes
	public static final int GRASSLANDS = 1;
	public static final int CROSSROADS = 2;
	public static final int DRYLANDS = 3;
	private static final String[] tracks = { "/Music/menu.wav", "/Music/grasslands.wav", "/Music/crossroads.wav", "/Music/drylands.wav" };

	public boolean selectable;
	public int mode;
	public int pendingMode;

	private Player player = null;
	private int track = -1;

	public void setMapTheme(int theme) {
		play(theme);
	}

	public void play(int track) {
		stop();
		this.track = track;
		if (!soundEnabled)
			return;
		try {
			InputStream stream = getClass().getResourceAsStream(tracks[track]);
			player = Manager.createPlayer(stream, "audio/x-wav");
			player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
			// no audio device (MediaException, IOException or the host's line errors): play on without music
			System.out.println("music: " + e);
			stop();
		}
	}

	// plays the last track again (after the MIDlet was paused)
	public void resume() {
		if (track >= 0)
			play(track);
	}

	public void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
			player.close();
			player = null;
		}
	}
}
