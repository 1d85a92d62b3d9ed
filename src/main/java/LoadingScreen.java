import javax.microedition.lcdui.Graphics;

/**
 * Start screen offering a choice between resuming a saved game and starting
 * a new one.
 *
 * <p>The heading text comes from {@code texts[71]}.  Two buttons are
 * displayed:
 * <ul>
 *   <li><b>Resume</b> -- greyed out if no saved game exists.  Choosing it
 *       plays a short progress-bar animation, after which the saved game is
 *       restored, paused, and the {@code loading} screen is shown.</li>
 *   <li><b>New game</b> -- navigates to {@code confirmNewGame} if a saved
 *       game exists, otherwise to {@code mapSelection}.</li>
 * </ul>
 *
 * @see GameLevel#restoreGame()
 */
final class LoadingScreen extends UiPanel {

    // ---- Loading state ----

    /** Whether the progress bar is currently animating. */
    private boolean loading = false;

    /** Alternates between the two progress-bar fill textures each frame. */
    private boolean flip = false;

    /** Wall-clock time (ms) when loading started, or 0 if idle. */
    private long startTime = 0L;

    // ---- Heading ----

    /** The screen title drawn at the top (always {@code texts[71]}). */
    private String label = GameMidlet.texts[71];

    // ---- Buttons ----

    /** The "Resume" button, greyed out if no saved game exists. */
    private Button resumeButton;

    /** The "New game" button, always active. */
    private Button newGameButton;

    // ---- Selection ----

    /**
     * Which button is currently focused: 0 = Resume, 1 = New Game.
     */
    private int selectedIndex = 1;

    /** Guards against user input before the screen has been fully drawn. */
    private boolean drawn = false;

    // ---- Lifecycle ----

    /**
     * Called when this screen becomes active.  Iterates the button list,
     * captures references to the <em>Resume</em> and <em>NewGame</em>
     * buttons, and configures their visual state:
     *
     * <ul>
     *   <li>If {@link GameLevel#hasSavedState()} returns true, Resume is
     *       enabled (highlight colours); otherwise it is disabled (greyed out).</li>
     *   <li>New Game is always enabled and shown as the current selection.</li>
     * </ul>
     *
     * @see UiPanel#onEnter()
     */
    public final void onEnter() {
        // Buttons are matched by exact name. A field keeps its previous value if no button with
        // that name is in the list.
        for (int i = 0; i < super.buttons.size(); i++) {
            Button button = (Button) super.buttons.elementAt(i);

            if (button.name.compareTo("Resume") == 0) {
                resumeButton = button;

                // This is re-checked on every entry, so a save made or removed since the last
                // visit shows up here.
                if (GameLevel.hasSavedState()) {
                    // Enabled -- highlight colour
                    resumeButton.pressed = false;
                    resumeButton.label.red = 255;
                    resumeButton.label.green = 255;
                    resumeButton.label.blue = 26;
                    resumeButton.offsetY = -0.01f;
                } else {
                    // Disabled -- greyed out, not pressable
                    resumeButton.pressed = true;
                    resumeButton.label.red = 128;
                    resumeButton.label.green = 128;
                    resumeButton.label.blue = 128;
                    resumeButton.offsetY = -0.01f;
                }
            } else if (button.name.compareTo("NewGame") == 0) {
                newGameButton = button;
                // update() rewrites toggled from selectedIndex every frame, so this highlight
                // holds only while selectedIndex is 1.
                newGameButton.toggled = true;
                newGameButton.label.red = 255;
                newGameButton.label.green = 255;
                newGameButton.label.blue = 26;
                newGameButton.offsetY = -0.01f;
            }
        }
    }

    /**
     * Synchronizes {@link #selectedIndex} with whichever button is currently
     * toggled, so that the selection highlight is consistent.
     */
    public final void onInputDone() {
        // New Game is checked second, so if both buttons are toggled, selectedIndex ends up 1.
        if (resumeButton != null && resumeButton.toggled) {
            selectedIndex = 0;
        }

        if (newGameButton != null && newGameButton.toggled) {
            selectedIndex = 1;
        }
    }

    /**
     * Routes a button tap to the appropriate action: Resume starts loading,
     * and any other button either confirms a new game or goes to map selection.
     */
    public final void onButtonReleased(Button button, Point2 point) {
        // A release at a negative coordinate is ignored.
        if (point.x > -1 && point.y > -1) {
            // Any button other than Resume takes the new-game path.
            if (button == resumeButton) {
                startLoading();
            } else {
                launchGame();
            }
        }
    }

    /**
     * Starts the new-game flow: shows the confirmation dialog if a saved game
     * exists, otherwise map selection.  The shown screen is activated and the
     * current level, if any, is unpaused.
     */
    private void launchGame() {
        // Both branches differ only in the screen id. Each activates the shown screen and unpauses
        // the level, and any exception is printed and swallowed.
        if (GameLevel.hasSavedState()) {
            try {
                UiPanel screen = listener.showScreen(
                        ScreenManager2.confirmNewGameId);

                if (screen != null) {
                    screen.onEnter();
                }

                if (view.level != null) {
                    view.level.paused = false;
                }

                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            UiPanel screen = listener.showScreen(
                    ScreenManager2.mapSelectionId);

            if (screen != null) {
                screen.onEnter();
            }

            if (view.level != null) {
                view.level.paused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Begins the progress-bar animation.  The bar animates over
     * MIN_LOADING_DURATION_MS ({@value #MIN_LOADING_DURATION_MS} ms);
     * once it finishes, the saved game is loaded in
     * {@link #render(Graphics, float)}.
     */
    private void startLoading() {
        // render() uses a non-zero startTime to detect completion. Calling this again restarts the
        // timer.
        loading = true;
        startTime = System.currentTimeMillis();
    }

    /**
     * Renders the loading screen -- background, banner, heading, and the
     * animated progress bar alternating between two fill textures.
     *
     * <p>When the progress bar completes and a saved game exists, the level
     * is rebuilt from the save, paused, and the {@link ScreenManager2#loadingId}
     * screen is shown within this frame.
     */
    public final void render(Graphics graphics, float dt) {
        super.render(graphics, dt);

        // Set after the first full draw; onCornerPressed ignores keys until then.
        drawn = true;

        // Anchor 3 is HCENTER | VCENTER, so each soft-key image is centred on its point.
        graphics.drawImage(view.softLeftImage,
                view.leftButtonPos.x, view.leftButtonPos.y, 3);
        graphics.drawImage(view.softRightImage,
                view.rightButtonPos.x, view.rightButtonPos.y, 3);

        // Draw heading
        GameLevel.font.drawText(graphics, label,
                (360 - GameLevel.font.measureText(label)) >> 1, 20);

        // Progress bar animation (only when loading is active)
        if (loading) {
            // Centres the dialog on a 360x640 surface. For example, a 200x60 image gives barX = 80
            // and barY = 290.
            int barX = (360 - view.loadingDialogImage.getWidth()) / 2;
            int barY = (640 - view.loadingDialogImage.getHeight()) / 2;

            graphics.drawImage(view.loadingDialogImage, barX, barY, 0);

            long now = System.currentTimeMillis();
            long elapsed = now - startTime;

            // The clip width grows linearly, 150 px over 270 ms, from offset (25, 17) at 10 px
            // high. At 135 ms elapsed it is 75 px wide.
            graphics.setClip(barX + 25, barY + 17,
                    (int) (150.0f * ((float) elapsed / (float) MIN_LOADING_DURATION_MS)),
                    10);

            // The two fill textures alternate on every rendered frame.
            if (flip) {
                graphics.drawImage(view.loadingBarImage, barX, barY, 0);
                flip = false;
            } else {
                graphics.drawImage(view.loadingBarImage2, barX, barY, 0);
                flip = true;
            }

            // Restores the full-surface clip so later drawing in this frame is not cut to the bar.
            graphics.setClip(0, 0, 360, 640);
        }

        // Check if progress bar has finished
        if (startTime != 0L) {
            // The test is strictly greater than 270 ms, so the bar is drawn at least once at or
            // past full width before the load.
            if (System.currentTimeMillis() - startTime > MIN_LOADING_DURATION_MS) {
                loading = false;
                startTime = 0L;

                // With no save at this point, loading just stops and this screen stays.
                if (GameLevel.hasSavedState()) {
                    // Resume path: discard current level, reload from save
                    if (view.level != null) {
                        // The old level is dropped and collected, with a short pause, before the
                        // new one is built. This way both are not held at once.
                        view.level = null;
                        System.gc();
                        GameCanvas.sleep(50);
                    }

                    view.level = new GameLevel(view,
                            GameMidlet.gameCanvas.midlet);
                    view.level.restoreGame();
                    // The level stays paused after restore. Only the new-game path in launchGame
                    // unpauses a level.
                    view.level.paused = true;

                    try {
                        listener.showScreen(ScreenManager2.loadingId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }
            }
        }
    }

    /**
     * Handles key input on the loading screen: fire activates the focused
     * button, back returns to the title screen, and navigation cycles the
     * selection between Resume and New Game while Resume is enabled.
     *
     * @param pt The point of the input event.
     */
    public final void onCornerPressed(Point2 pt) {
        try {
            // Keys that arrive before the first render are discarded.
            if (!drawn) {
                return;
            }

            Point p = new Point(pt.x, pt.y);

            // The normalized point is not used further
            p.x /= (float) view.getWidth();
            p.y /= (float) view.getHeight();
            hitButton = null;
            activeButton = null;

            // Flags are compared for exact equality, so a flag word with more than one key bit set
            // matches no branch.
            if (InputFlags.pressFlags == 4194304 || InputFlags.pressFlags == 1048576) {
                if (selectedIndex == 0) {
                    // Resume
                    startLoading();
                } else {
                    // New game
                    launchGame();
                }
            } else if (InputFlags.pressFlags == 2097152 || InputFlags.pressFlags == 32768) {
                listener.showScreen(ScreenManager2.titleScreenId);
            } else if (InputFlags.pressFlags == 131072 || InputFlags.pressFlags == 65536) {
                // Focus can move only while Resume is enabled. Both navigation keys simply swap
                // between the two buttons.
                if (!resumeButton.pressed) {
                    if (selectedIndex == 0) {
                        // Already at Resume -- wrap to New Game
                        selectedIndex = 1;
                        // toggled is set at once here as well as by update() on the next frame, so
                        // the highlight changes without a one-frame lag.
                        newGameButton.toggled = true;
                        resumeButton.toggled = false;
                    } else if (selectedIndex == 1) {
                        // Move from New Game to Resume
                        newGameButton.toggled = false;
                        resumeButton.toggled = true;
                        selectedIndex = 0;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions from screen changes are printed and ignored, and the screen stays as it
            // was.
            e.printStackTrace();
        }
    }

    /**
     * Per-frame update that synchronizes the toggled state of both buttons
     * with {@link #selectedIndex}.
     *
     * @param dt The time elapsed since the last frame, in seconds.
     */
    public final void update(float dt) {
        // selectedIndex is the source of truth. Both toggled flags are derived from it on every
        // frame.
        if (resumeButton != null) {
            resumeButton.toggled = (selectedIndex == 0);
        }

        if (newGameButton != null) {
            newGameButton.toggled = (selectedIndex == 1);
        }
    }

    // ---- Constants ----

    /**
     * Duration, in milliseconds, of the loading progress bar animation.
     * Once this time has elapsed since {@link #startLoading()} was called,
     * the saved game is loaded.
     */
    private static final long MIN_LOADING_DURATION_MS = 270L;
}
