// the first screen (created before the fonts and texts are loaded), until the start-up opens the language, sound or
// title screen
public final class BootstrapScreen extends UiPanel {
}
