import javax.microedition.lcdui.Graphics;

/**
 * Manages all {@link UiPanel}s wherein a user can interact with the game.
 */
public final class ScreenManager2 {
    /** The boot strap name. */
    public static String bootstrapScreen = "bootstrap";

    /** The confirm new game name. */
    private static String confirmNewGameScreen = "confirm_new_game";

    /** The splash screen name. */
    private static String splashScreen = "hom_splash";

    /** The confirm exit game name. */
    private static String confirmExitGameScreen = "confirm_exit_game";

    /** The confirm quit game name. */
    private static String confirmQuitGameScreen = "confirm_quit_game";

    /** The confirm more games name. */
    private static String confirmMoreGamesScreen = "confirm_more_games";

    /** The new or resume game name. */
    private static String newOrResumeGameScreen = "new_or_resume_game";

    /** The credits name. */
    private static String creditsScreen = "credits";

    /** The game hud name. */
    public static String gameHudScreen = "game_hud";

    /** The extended game hud name. */
    public static String gameHudExtendedScreen = "game_hud_extended";

    /** The help name. */
    private static String helpScreen = "help_01";

    /** The in game options name. */
    private static String inGameOptionsScreen = "in_game_options";

    /** The sound options name. */
    private static String soundOptionsScreen = "sound_options";

    /** The loading name. */
    private static String loadingScreen = "loading";

    /** The level selection name. */
    private static String mapSelectionScreen = "map_selection";

    /** The new high score name. */
    private static String newHighScoreScreen = "new_high_score";

    /** The scores name. */
    private static String scoresScreen = "scores";

    /** The set volume name. */
    private static String setVolumeScreen = "set_volume";

    /** The title screen name. */
    private static String titleScreen = "title_screen";

    /** The confirm demo name. */
    private static String confirmDemoScreen = "confirm_demo";

    /** The in game options multi language screen name. */
    private static String inGameOptionsMlScreen = "in_game_options_ml";

    /** The language selection name. */
    public static String languageScreen = "language";

    /** The no screens index. */
    private static int noScreenId = -1;

    /** The boot strap index. */
    private static int bootstrapId = 0;

    /** The new or resume game index. */
    public static int newOrResumeGameId = 1;

    /** The credits index. */
    public static int creditsId = 2;

    /** The game hud index. */
    public static int gameHudId = 3;

    /** The help index. */
    public static int helpId = 4;

    /** The in game options index. */
    public static int inGameOptionsId = 9;

    /** The loading index. */
    public static int loadingId = 10;

    /** The level selection index. */
    public static int mapSelectionId = 11;

    /** The new high score index. */
    public static int newHighScoreId = 12;

    /** The scores index. */
    public static int scoresId = 13;

    /** The title screen index. */
    public static int titleScreenId = 14;

    /** The set volume index. */
    private static int setVolumeId = 15;

    /** The sound options index. */
    public static int soundOptionsId = 16;

    /** The confirm new game index. */
    public static int confirmNewGameId = 17;

    /** The confirm exit game index. */
    public static int confirmExitGameId = 18;

    /** The confirm quit game index. */
    public static int confirmQuitGameId = 19;

    /** The splash screen index. */
    public static int splashId = 20;

    /** The extended game hud index. */
    public static int gameHudExtendedId = 21;

    /** The confirm more games index. */
    public static int confirmMoreGamesId = 22;

    /** The run demo index. */
    public static int confirmDemoId = 23;

    /** The language selection index. */
    public static int languageId = 24;

    /** The speed at which screens fade. */
    private static float fadeRate = 3.0f;

    /** The current out time of the transition. */
    private float transitionTimer;

    /** The main menu. */
    private MainMenuScreen2 owner;

    /** The very last screen name. */
    private String lastName;

    /** The current screen name. */
    private String targetScreenName;

    /** The name of current screen. */
    String loadedScreenName;

    /** The screen. */
    private UiPanel currentScreen = null;

    /** The overlay screen. */
    private UiPanel overlayScreen = null;

    /** The hud screen. */
    private UiPanel hudScreen = null;

    /** The pending hud name. */
    private String pendingHudName;

    /**
     * Creates a new screen manager instance.
     * 
     * @param parent
     *            the main menu
     */
    public ScreenManager2(MainMenuScreen2 parent) {
        // copy the parent menu
        owner = parent;

        // An empty loaded name differs from the bootstrap target, so the first updateScreen calls
        // onEnter on the bootstrap screen built below.
        loadedScreenName = "";
        targetScreenName = bootstrapScreen;

        // no last screen
        lastName = null;

        // reset the transition time
        transitionTimer = 0;

        // Index 0 is the bootstrap screen. A failure here is only printed, and construction still
        // completes.
        try {
            createScreen(0);
        } catch (final Exception e) {
            // print the error stack trace
            e.printStackTrace();
        }
    }

    /**
     * Returns the hud screen.
     * 
     * @return the hud
     */
    public UiPanel getHudScreen() {
        // This is the HUD prepared by showHud. It is null once activateHud, clearHud or
        // onLocaleChanged has taken or dropped it.
        return hudScreen;
    }

    /**
     * Initializes a screen.
     * 
     * @param i
     *            the index value of the screen to initialize
     * @return the new screen
     */
    private synchronized UiPanel createScreen(int i) {
        // Synchronized with renderScreen, so a frame is never drawn while the current screen is
        // being exited and replaced. The old screen always gets onExit first, and currentScreen
        // stays null until the new one is built. An id with no branch below, such as setVolumeId,
        // noScreenId or the HUD ids, leaves it null and returns null.
        try {
            // copy the index value
            int val = i;

            // check if a screen is loaded
            if (currentScreen != null) {
                // notify the old screen
                currentScreen.onExit();
            }

            // make the screen invalid
            currentScreen = null;

            // These four screens drop the owner's level before the collector is asked to run, so
            // its memory can be reclaimed before the new screen loads.
            if (val == confirmDemoId || val == confirmQuitGameId
                    || val == newHighScoreId || val == scoresId) {
                owner.level = null;
            }

            // run the garbage collector
            System.gc();

            // The 50 ms pause is added to every screen switch. It happens while the lock is held,
            // so renderScreen waits for it.
            GameCanvas.sleep(50);

            // try to initialize the picked screen
            if (val == 0) {
                // The bootstrap branch tests the literal 0, which equals bootstrapId; keep them
                // equal. Each branch pairs a layout file with a panel class, for the same id whose
                // name showScreen stores.
                String path = new String("/UserInterface/bootstrap_wide.pna");
                currentScreen = new BootstrapScreen();
                currentScreen.init(path, owner, this, bootstrapScreen);
            } else if (val == creditsId) {
                String path = new String("/UserInterface/credits_wide.pna");
                currentScreen = new CreditsScreen();
                currentScreen.init(path, owner, this, creditsScreen);
            }
            // check if this is the help screen
            else if (val == helpId) {
                String path = new String("/UserInterface/help_01_wide.pna");
                currentScreen = new HelpScreen();
                currentScreen.init(path, owner, this, helpScreen);
            }
            // check if this is the sound options screen
            else if (val == soundOptionsId) {
                String path =
                                new String(
                                                "/UserInterface/sound_options_wide.pna");
                currentScreen = new SoundOptionsScreen();
                currentScreen.init(path, owner, this, soundOptionsScreen);
            }
            // check if this is the in-game options screen
            else if (val == inGameOptionsId) {
                String path;
                // efigsEnabled selects both the layout file and the panel class. showScreen reads
                // the same flag to pick the matching name, so it must not change between the two.
                if (GameMidlet.efigsEnabled) {
                    path =
                                    new String(
                                                    "/UserInterface/in_game_options_wide_ml.pna");
                } else {
                    path =
                                    new String(
                                                    "/UserInterface/in_game_options_wide.pna");
                }
                if (GameMidlet.efigsEnabled) {
                    currentScreen = new MainMenuScreen();
                    currentScreen.init(path, owner, this, inGameOptionsMlScreen);
                } else {
                    currentScreen = new InGameOptionsScreen();
                    currentScreen.init(path, owner, this, inGameOptionsScreen);
                }
            }
            // check if this is the loading screen
            else if (val == loadingId) {
                String path = new String("/UserInterface/loading_wide.pna");
                // The loading flag is raised here and cleared by activateHud, so it stays set
                // until a HUD is activated.
                LoadingState.active = true;

                currentScreen = new Loader();
                currentScreen.init(path, owner, this, loadingScreen);
            }
            // check if this is the level selection screen
            else if (val == mapSelectionId) {
                String path =
                                new String(
                                                "/UserInterface/map_selection_wide.pna");
                currentScreen = new LevelSelectScreen();
                currentScreen.init(path, owner, this, mapSelectionScreen);
            }
            // check if this is the new high score screen
            else if (val == newHighScoreId) {
                String path =
                                new String(
                                                "/UserInterface/new_high_score_wide.pna");
                currentScreen = new NewHighScoreScreen();
                currentScreen.init(path, owner, this, newHighScoreScreen);
            }
            // check if this is the scores screen
            else if (val == scoresId) {
                String path = new String("/UserInterface/scores_wide.pna");
                currentScreen = new ScoresScreen();
                currentScreen.init(path, owner, this, scoresScreen);
            }
            // check if this is the set volume screen
            else if (val == setVolumeId) {
                // the set volume screen is not created
            }
            // check if this is the title screen
            else if (val == titleScreenId) {
                // playIntro runs only after init has set up the fresh title screen.
                String path = new String("/UserInterface/title_screen_wide.pna");
                currentScreen = new TitleScreen();
                currentScreen.init(path, owner, this, titleScreen);

                // run the title screen intro
                ((TitleScreen) currentScreen).playIntro();
            }
            // check if this is the confirm new game screen
            else if (val == confirmNewGameId) {
                String path =
                                new String(
                                                "/UserInterface/confirm_new_game_wide.pna");
                currentScreen = new MenuScreen();
                currentScreen.init(path, owner, this, confirmNewGameScreen);
            }
            // check if this is the confirm exit game screen
            else if (val == confirmExitGameId) {
                String path =
                                new String(
                                                "/UserInterface/confirm_exit_game_wide.pna");
                currentScreen = new DirectionMenu();
                currentScreen.init(path, owner, this, confirmExitGameScreen);
            } else if (val == splashId) {
                String path = new String("/UserInterface/hom_splash.pna");
                currentScreen = new SplashScreen();
                currentScreen.init(path, owner, this, splashScreen);
            }
            // check if this is the confirm quit game screen
            else if (val == confirmQuitGameId) {
                String path =
                                new String(
                                                "/UserInterface/confirm_quit_game_wide.pna");
                currentScreen = new TutorialScreen();
                currentScreen.init(path, owner, this, confirmQuitGameScreen);
            }
            // check if this is the confirm more games screen
            else if (val == confirmMoreGamesId) {
                String path =
                                new String(
                                                "/UserInterface/confirm_more_games_wide.pna");
                currentScreen = new ConfirmMoreGamesScreen();
                currentScreen.init(path, owner, this, confirmMoreGamesScreen);
            }
            // check if this is the confirm demo screen
            else if (val == confirmDemoId) {
                String path =
                                new String(
                                                "/UserInterface/confirm_demo_wide.pna");
                currentScreen = new ConfirmDemoScreen();
                currentScreen.init(path, owner, this, confirmDemoScreen);
            }
            // check if this is the language screen
            else if (val == languageId) {
                String path =
                                new String(
                                                "/UserInterface/language_wide.pna");
                currentScreen = new LanguageMenu();
                currentScreen.init(path, owner, this, languageScreen);
            }
            // check if this is the new or resume game screen
            else if (val == newOrResumeGameId) {
                // Unlike most layouts, this file has no _wide suffix, as with the splash layout.
                String path =
                                new String(
                                                "/UserInterface/new_or_resume_game.pna");
                currentScreen = new LoadingScreen();
                currentScreen.init(path, owner, this, newOrResumeGameScreen);
            }

            // return the initialized screen
            return currentScreen;
        } catch (final Exception e) {
            // print the error stack trace
            e.printStackTrace();
        }

        // could not init the screen
        return null;
    }

    /**
     * Renders the current screen.
     * 
     * @param g
     *            the draw utility
     * @param elapsedTime
     *            the time elapsed since the last update call
     */
    public synchronized void renderScreen(final Graphics g,
                    final float elapsedTime) {
        // check if there a screen loaded
        if (loadedScreenName != null && currentScreen != null) {
            // A screen is drawn only after updateScreen has copied the target name into
            // loadedScreenName and called onEnter. Between showScreen and the next update, nothing
            // is rendered.
            if (loadedScreenName.compareTo(targetScreenName) == 0) {
                // render the current screen
                currentScreen.render(g, elapsedTime);
            }
        }

        // continue sending the out transition
        transitionTimer -= elapsedTime * fadeRate;
        // At fadeRate 3, a 0.1 s frame lowers the timer by 0.3. The clamp keeps it at 0 instead of
        // letting it go negative.
        transitionTimer = Math.max(transitionTimer, 0);
    }

    /**
     * Initializes the hud.
     * 
     * @param index
     *            the index of the hud to initialize
     */
    public void showHud(final int index) {
        // check if the game hud is valid
        if (index == gameHudExtendedId) {
            // Only the pending name is recorded and targetScreenName stays as it is, so the
            // current screen keeps running until activateHud. An index other than the two HUD ids
            // changes nothing.
            pendingHudName = gameHudExtendedScreen;

            // make a new game hud form
            hudScreen = new GameHudForm();
            hudScreen.init("/UserInterface/game_hud_extended_wide.pna",
                            owner, this, gameHudExtendedScreen);
        }
        // check if the game hud is valid
        else if (index == gameHudId) {
            pendingHudName = gameHudScreen;

            // make a new game hud form
            hudScreen = new GameHudForm();
            hudScreen.init("/UserInterface/game_hud_wide.pna", owner, this,
                            gameHudScreen);
        }
    }

    /**
     * Displays the hud.
     */
    public void activateHud() {
        // mark the hud as the current screen
        currentScreen = hudScreen;

        // The new target name differs from the loaded one, so the next updateScreen calls onEnter
        // on the HUD before it is updated or drawn. Because hudScreen is then cleared, calling
        // this again without a new showHud leaves no current screen.
        targetScreenName = pendingHudName;

        // reset the hud
        hudScreen = null;

        // stop displaying the loading screen
        LoadingState.active = false;

        // the configure menu can be opened again
        GameCanvas.configureOpen = false;
    }

    /**
     * Sets the screen to display.
     * 
     * @param screen
     *            the index value of the screen to set
     * @return the set screen
     */
    public UiPanel showScreen(final int screen) {
        // check if this is the boot strap screen
        if (screen == 0) {
            // The literal 0 must match the bootstrap branch in createScreen.
            targetScreenName = bootstrapScreen;
        }
        // check if this is the credits screen
        else if (screen == creditsId) {
            targetScreenName = creditsScreen;
        }
        // check if this is the help screen
        else if (screen == helpId) {
            targetScreenName = helpScreen;
        }
        // check if this is the sound options
        else if (screen == soundOptionsId) {
            targetScreenName = soundOptionsScreen;
        }
        // check if this is the in-game options screen
        else if (screen == inGameOptionsId) {
            if (GameMidlet.efigsEnabled) {
                targetScreenName = inGameOptionsMlScreen;
            } else {
                targetScreenName = inGameOptionsScreen;
            }
        }
        // check if this is the loading screen
        else if (screen == loadingId) {
            targetScreenName = loadingScreen;
        }
        // check if this is the level selection screen
        else if (screen == mapSelectionId) {
            targetScreenName = mapSelectionScreen;
        }
        // check if this is the new high score screen
        else if (screen == newHighScoreId) {
            targetScreenName = newHighScoreScreen;
        }
        // check if this is the select scores screen
        else if (screen == scoresId) {
            targetScreenName = scoresScreen;
        }
        // check if this is the select volume screen
        else if (screen == setVolumeId) {
            targetScreenName = setVolumeScreen;
        }
        // check if this is the title screen
        else if (screen == titleScreenId) {
            targetScreenName = titleScreen;
        }
        // check if no screen should even be loaded
        else if (screen == noScreenId) {
            // noScreenId clears the target. createScreen then exits the current screen and builds
            // nothing.
            targetScreenName = null;
        }
        // check if this is the pick new game screen
        else if (screen == confirmNewGameId) {
            targetScreenName = confirmNewGameScreen;
        }
        // check if this is the confirm exit game screen
        else if (screen == confirmExitGameId) {
            targetScreenName = confirmExitGameScreen;
        } else if (screen == splashId) {
            targetScreenName = splashScreen;
        }
        // check if this is the confirm quit game screen
        else if (screen == confirmQuitGameId) {
            targetScreenName = confirmQuitGameScreen;
        }
        // check if this is the confirm more games screen
        else if (screen == confirmMoreGamesId) {
            targetScreenName = confirmMoreGamesScreen;
        }
        // check if this is the confirm demo screen
        else if (screen == confirmDemoId) {
            targetScreenName = confirmDemoScreen;
        }
        // check if this is the language screen
        else if (screen == languageId) {
            targetScreenName = languageScreen;
        }
        // check if this is the new or resume game screen
        else if (screen == newOrResumeGameId) {
            targetScreenName = newOrResumeGameScreen;
        }

        // This is called for every id, even one with no name branch above; in that case the target
        // name keeps its old value. Showing the screen that is already loaded rebuilds it. Since
        // the name does not change, updateScreen does not call onEnter again on the new instance.
        return createScreen(screen);
    }

    /**
     * Handles mouse pressed events on the screen.
     * 
     * @param point
     *            the point at which the event occurred
     */
    public void handlePointerPressed(final Point2 point) {
        // check if there is an active screen
        if (currentScreen != null) {
            // A negative coordinate marks a key event rather than a touch and goes to the corner
            // handlers. A coordinate of 0 still counts as a touch.
            if (point.x > -1 && point.y > -1) {
                // hand off the mouse pressed event
                currentScreen.onPointerPressed(point);
            } else {
                // hand off the mouse pressed event
                currentScreen.onCornerPressed(point);
            }
        }
    }

    /**
     * Handles mouse dragged events on the screen.
     * 
     * @param point
     *            the point at which the event occurred
     */
    public void handlePointerDragged(final Point2 point) {
        // check if there is an active screen
        if (currentScreen != null && point.x > -1 && point.y > -1) {
            // hand off the mouse dragged event
            currentScreen.onPointerDragged(point);
        }
    }

    /**
     * Handles mouse released events on the screen.
     * 
     * @param point
     *            the point at which the event occurred
     */
    public void handlePointerReleased(final Point2 point) {
        // check if there is an active screen
        if (currentScreen != null) {
            // This is the same split as for presses, so a key press and its release both reach the
            // corner handlers.
            if (point.x > -1 && point.y > -1) {
                // hand off the mouse released event
                currentScreen.onPointerReleased(point);
            } else {
                // hand off the mouse released event
                currentScreen.onCornerReleased(point);
            }
        }
    }

    /**
     * A new language was selected for the game. Cached screens will now display
     * the newly set locale so must be forced to reload.
     * 
     * @param screenName
     *            the name of loaded screen
     */
    public void onLocaleChanged(String screenName) {
        // drop the hud so it is reloaded
        hudScreen = null;
        // The HUD is dropped for every screen, so showHud must run again before activateHud. Only
        // the language screen is forced to re-enter: an empty loaded name makes the next
        // updateScreen call onEnter again.
        if (screenName.equals(languageScreen)) {
            // force language screen reload with new locale
            loadedScreenName = "";
        }
    }

    /**
     * Clears the hud screen until it can be reloaded.
     */
    public void clearHud() {
        // After this, activateHud leaves no current screen until showHud is called again.
        hudScreen = null;
    }

    /**
     * Updates the current screen.
     * 
     * @param elapsedTime
     *            the time elapsed since the last update call
     */
    public void updateScreen(final float elapsedTime) {
        // check for a new screen
        if (loadedScreenName != null
                        && !loadedScreenName.equals(targetScreenName)) {
            // A name change is acted on only when a screen exists. Otherwise loadedScreenName
            // keeps its old value and the change is picked up on a later update.
            if (currentScreen != null) {
                // mark the target screen as loaded and reset it
                loadedScreenName = targetScreenName;
                // onEnter runs once per name change, on the update path, before the first update
                // of the new screen.
                currentScreen.onEnter();
            }
        }

        // check if there is a screen
        if (loadedScreenName != null && currentScreen != null) {
            // update the current screen
            currentScreen.update(elapsedTime);
        }
    }
}
