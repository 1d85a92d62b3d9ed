/*
 * Runs a three-step pre-game menu in which the player picks a map, then a difficulty, then a game
 * mode, and finally starts a GameLevel behind a loading screen. onEnter binds named buttons and
 * thumbnail overlays from the inherited lists. Touches arrive through onButtonPressed and
 * onButtonReleased, and other input arrives through onCornerPressed and onCornerReleased, which
 * read the static InputFlags value to choose between going back, advancing and moving focus.
 * menuState decides which trio of buttons is shown, updated, drawn and accepted. Each step change
 * clears inputEnabled, and render turns it back on only after a 250 ms wait, so one tap cannot
 * fall through to the next step.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelectScreen extends UiPanel
{
    // Internal state
    private int difficulty;
    /**
     * Chosen game mode: 0 for the classic button, 1 for extended and 2 for endless. It is saved
     * through applyModeSettings and copied into the new GameLevel on Start.
     */
    private int modeIndex;
    /**
     * Grey tint that updateMapThumbnail gives a locked map's thumbnail. Its channels are filled in
     * init, not in the constructor.
     */
    private Color dimTint;
    /**
     * White tint for the first map's thumbnail and for any unlocked map's thumbnail.
     */
    private Color brightTint;
    private Color accentTint;
    /**
     * Name of the map at selectedIndex, refreshed by refreshSelection. It is used for unlock
     * checks while drawing and becomes the level's map name on Start.
     */
    private String currentMapName;

    // Buttons
    private Button easyButton;
    private Button mediumButton;
    private Button hardButton;
    /**
     * refreshSelection sets this button's pressed flag while the current map and mode cannot be
     * played, so onCornerReleased and the debug outlines skip it.
     */
    private Button startButton;
    private Button classicButton;
    private Button endlessButton;
    private Button extendedButton;
    private Button map01Button;
    private Button map02Button;
    private Button map03Button;

    // Overlays
    private Thumbnail[] mapThumbnails;
    /**
     * Padlock overlay drawn over a locked map's thumbnail on the map step. It is null until
     * onEnter finds an overlay named Padlock.
     */
    private Thumbnail padlockImage;

    // Session state
    private int selectedIndex;
    /**
     * Current step, holding stateMaps, stateDifficulty or stateModes. Several checks compare it
     * with the literal 0 instead of stateMaps, so the step values must stay 0, 1 and 2.
     */
    private int menuState;
    /**
     * Highlighted slot in the current step: 0, focusIndex1 or focusIndex2. Each frame, update
     * copies it into the toggled flag of that step's buttons.
     */
    private int focusIndex;

    // Unlock flags
    private boolean mapUnlocked;
    /**
     * canSelect rewrites these two flags and mapUnlocked on every call. Both hold the same value,
     * which comes from the mode-2 unlock of the map being checked.
     */
    private boolean modeUnlocked;
    private boolean extendedUnlocked;

    // Input gating
    private boolean inputEnabled;
    /**
     * Time in milliseconds after which render sets inputEnabled again. A value of 0 means no wait
     * has been armed yet.
     */
    private long enableTime;

    /**
     * Step ids stored in menuState: maps 0, difficulty 1 and modes 2.
     */
    private int stateMaps;
    private int stateDifficulty;
    private int stateModes;

    // Focus slot values
    private int focusIndex0;
    /**
     * Slot values for the second and third item of each step. The code often writes a literal 0
     * for the first slot. Going back to the map step sets focusIndex from selectedIndex, which
     * relies on these slot values being 1 and 2.
     */
    private int focusIndex1;
    private int focusIndex2;

    // Title hint
    private String hintText;
    /**
     * Baseline y, in pixels, of the hint text that render centres across the screen.
     */
    private int hintY;

    /**
     * Sets defaults for a fresh screen: map 0 selected, the map step active and the first slot
     * focused. The thumbnail array has three empty slots that onEnter fills later.
     */
    public LevelSelectScreen()
    {
        mapThumbnails = new Thumbnail[3];
        dimTint = new Color();
        brightTint = new Color();
        accentTint = new Color();
        hintY = 20;
        selectedIndex = 0;
        menuState = 0;
        focusIndex = 0;
        focusIndex = 0;
        selectedIndex = 0;
        currentMapName = GameLevel.getMapName(selectedIndex);
        // Input stays off until render has armed and passed its 250 ms wait.
        inputEnabled = false;
        mapUnlocked = false;
        enableTime = 0;
        stateMaps = 0;
        stateDifficulty = 1;
        stateModes = 2;
        focusIndex0 = 0;
        focusIndex1 = 1;
        focusIndex2 = 2;
    }

    /**
     * Runs the base-class setup, then clears the thumbnail and padlock references so that onEnter
     * must bind them again, and fills the three tints. Any exception is printed and swallowed,
     * which can leave later tints and hintText unset.
     */
    public final void init(String name, MainMenuScreen2 menu, ScreenManager2 screenManager, String title)
    {
        try
        {
            super.init(name, menu, screenManager, title);

            for (int i = 0; i < 3; i++)
            {
                mapThumbnails[i] = null;
            }
            padlockImage = null;
            if (dimTint != null)
            {
                dimTint.setRed(128);
                dimTint.setGreen(128);
                dimTint.setBlue(128);
            }
            if (brightTint != null)
            {
                brightTint.setRed(255);
                brightTint.setGreen(255);
                brightTint.setBlue(255);
            }
            if (accentTint != null)
            {
                accentTint.setRed(255);
                accentTint.setGreen(255);
                accentTint.setBlue(26);
            }

            // Text 6 is the hint shown on the map step; onCornerPressed switches to text 8 for
            // difficulty and text 7 for modes.
            hintText = GameMidlet.texts[6];
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Reports whether Start may fire, and as a side effect refreshes the three unlock fields. The
     * map part passes when the selectedIndex field (not mapIndex) is 0 or when the named map is
     * unlocked. The mode part passes for mode 0, or for mode 1 or 2 when mode 2 is unlocked for
     * that map. Example: selectedIndex 1, map unlocked, mode 2 locked, mode 2 requested gives
     * false. Any mode other than 0, 1 or 2 also gives false.
     */
    private boolean canSelect(int mapIndex, int mode)
    {
        String mapName = GameLevel.getMapName(mapIndex);
        mapUnlocked = false;
        mapUnlocked = SaveData.isUnlocked(mapName);

        modeUnlocked = SaveData.isModeUnlocked(2, mapName);
        extendedUnlocked = modeUnlocked;

        boolean t_result = false;
        if ((selectedIndex == 0 || mapUnlocked) && (mode == 0 || (mode == 2 && modeUnlocked) || (mode == 1 && extendedUnlocked)))
        {
            t_result = true;
        }
        return t_result;
    }

    /**
     * Binds buttons and overlays by name, resets their colours and visibility for the map step,
     * and moves the selection back to map 1 in classic mode. menuState is left as it is. Any
     * exception is printed and swallowed.
     */
    public final void onEnter()
    {
        try
        {
            // Difficulty is 0, 1 or 2 for Easy, Medium and Hard. The value stored in SaveData
            // decides which difficulty button starts toggled.
            difficulty = SaveData.getDifficulty();
            for (int i = 0; i < super.buttons.size(); i++)
            {
                Button btn = (Button) super.buttons.elementAt(i);

                // Easy difficulty
                if (btn.name.compareTo("Easy") == 0)
                {
                    easyButton = btn;
                    easyButton.offsetY = -0.01f;
                    easyButton.toggled = (difficulty == 0);
                    easyButton.label.red = 0;
                    easyButton.label.green = 128;
                    easyButton.label.blue = 0;
                    // Difficulty and mode buttons start hidden; only the map buttons are visible
                    // until the player advances.
                    easyButton.hidden = true;

                }
                else if (btn.name.compareTo("Medium") == 0)
                {
                    mediumButton = btn;
                    mediumButton.offsetY = -0.01f;
                    mediumButton.toggled = (difficulty == 1);
                    mediumButton.label.red = 255;
                    mediumButton.label.green = 255;
                    mediumButton.label.blue = 26;
                    mediumButton.hidden = true;

                }
                else if (btn.name.compareTo("Hard") == 0)
                {
                    hardButton = btn;
                    hardButton.offsetY = -0.01f;
                    hardButton.toggled = (difficulty == 2);
                    hardButton.label.red = 255;
                    hardButton.label.green = 0;
                    hardButton.label.blue = 0;
                    hardButton.hidden = true;

                }
                else if (btn.name.compareTo("Map01") == 0)
                {
                    // Map01 starts toggled and yellow, and the other two maps start grey.
                    // drawButtons turns maps 2 and 3 yellow later if SaveData reports them
                    // unlocked.
                    map01Button = btn;
                    map01Button.toggled = true;
                    map01Button.label.red = 255;
                    map01Button.label.green = 255;
                    map01Button.label.blue = 26;
                    map01Button.offsetY = -0.01f;
                    map01Button.hidden = false;

                }
                else if (btn.name.compareTo("Map02") == 0)
                {
                    map02Button = btn;
                    map02Button.toggled = false;
                    map02Button.label.red = 128;
                    map02Button.label.green = 128;
                    map02Button.label.blue = 128;
                    map02Button.offsetY = -0.01f;
                    map02Button.hidden = false;

                }
                else if (btn.name.compareTo("Map03") == 0)
                {
                    map03Button = btn;
                    map03Button.toggled = false;
                    map03Button.label.red = 128;
                    map03Button.label.green = 128;
                    map03Button.label.blue = 128;
                    map03Button.offsetY = -0.01f;
                    map03Button.hidden = false;

                }
                // Mode buttons
                else if (btn.name.compareTo("ClassicMode") == 0)
                {
                    classicButton = btn;
                    classicButton.offsetY = -0.01f;
                    classicButton.hidden = true;

                }
                else if (btn.name.compareTo("ExtendedMode") == 0)
                {
                    extendedButton = btn;
                    extendedButton.offsetY = -0.01f;
                    extendedButton.hidden = true;

                }
                else if (btn.name.compareTo("EndlessMode") == 0)
                {
                    endlessButton = btn;
                    endlessButton.offsetY = -0.01f;
                    endlessButton.hidden = true;

                }
                else if (btn.name.compareTo("Start") == 0)
                {
                    // Start keeps its layout state here; refreshSelection sets its pressed flag
                    // later.
                    startButton = btn;
                }
            }

            // Extract thumbnails
            for (int i = 0; i < super.overlays.size(); i++)
            {
                // Overlays are matched by name into mapThumbnails slots 0 to 2 and into
                // padlockImage. An overlay with none of these names is ignored, and a name that is
                // never found leaves its slot null.
                Thumbnail thumb = (Thumbnail) super.overlays.elementAt(i);
                if (thumb.name.compareTo("MapThumbnail01") == 0)
                {
                    mapThumbnails[0] = thumb;

                }
                else if (thumb.name.compareTo("MapThumbnail02") == 0)
                {
                    mapThumbnails[1] = thumb;

                }
                else if (thumb.name.compareTo("MapThumbnail03") == 0)
                {
                    mapThumbnails[2] = thumb;

                }
                else if (thumb.name.compareTo("Padlock") == 0)
                {
                    padlockImage = thumb;

                }
            }

            // Start on map 1, classic mode
            selectedIndex = 0;
            // Mode is reset to classic in memory on entry. The mode stored through SaveData is not
            // rewritten here.
            modeIndex = 0;
            modeIndex = 0;
            if (classicButton != null)
            {
                classicButton.toggled = true;
            }
            if (endlessButton != null)
            {
                endlessButton.toggled = false;
            }
            if (extendedButton != null)
            {
                extendedButton.toggled = false;
            }
            // Sets the thumbnail tint, padlock visibility and mode label colours for map 1.
            updateMapThumbnail(selectedIndex);

            // Both mode labels are coloured from the mode-2 unlock of the "grasslands" map: grey
            // when locked, yellow when unlocked.
            boolean t_hasEndless = SaveData.isModeUnlocked(2, "grasslands");
            if (!t_hasEndless)
            {
                if (endlessButton != null)
                {
                    endlessButton.label.red = 128;
                    endlessButton.label.green = 128;
                    endlessButton.label.blue = 128;
                }
            }
            else if (endlessButton != null)
            {
                endlessButton.label.red = 255;
                endlessButton.label.green = 255;
                endlessButton.label.blue = 26;
            }

            if (!t_hasEndless)
            {
                if (extendedButton != null)
                {
                    extendedButton.label.red = 128;
                    extendedButton.label.green = 128;
                    extendedButton.label.blue = 128;
                }
            }
            else if (extendedButton != null)
            {
                extendedButton.label.red = 255;
                extendedButton.label.green = 255;
                extendedButton.label.blue = 26;
            }

            // Classic mode needs no unlock, so its label is always yellow.
            if (classicButton != null)
            {
                classicButton.label.red = 255;
                classicButton.label.green = 255;
                classicButton.label.blue = 0;
            }
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Each mode selector acts only on the mode step. It toggles exactly one of the three mode
     * buttons and stores the mode through applyModeSettings. The mode buttons are used without
     * null checks, so onEnter must have bound them.
     */
    private void selectClassicMode()
    {
        if (menuState != stateModes)
        {
            return;
        }
        classicButton.toggled = true;
        endlessButton.toggled = false;
        extendedButton.toggled = false;
        modeIndex = 0;
        applyModeSettings();
    }

    /**
     * Endless is stored as mode 2.
     */
    private void selectEndlessMode()
    {
        if (menuState != stateModes)
        {
            return;
        }
        classicButton.toggled = false;
        endlessButton.toggled = true;
        extendedButton.toggled = false;
        modeIndex = 2;
        applyModeSettings();
    }

    /**
     * Extended is stored as mode 1, which canSelect gates with the same mode-2 unlock as endless.
     */
    private void selectExtendedMode()
    {
        if (menuState != stateModes)
        {
            return;
        }
        classicButton.toggled = false;
        endlessButton.toggled = false;
        extendedButton.toggled = true;
        modeIndex = 1;
        applyModeSettings();
    }

    /**
     * Difficulty selectors act only on the difficulty step and write the choice to SaveData at
     * once, before the player reaches Start.
     */
    private void selectEasy()
    {
        if (menuState != stateDifficulty)
        {
            return;
        }
        easyButton.toggled = true;
        mediumButton.toggled = false;
        hardButton.toggled = false;
        difficulty = 0;
        SaveData.setDifficulty(difficulty);
    }

    private void selectMedium()
    {
        if (menuState != stateDifficulty)
        {
            return;
        }
        easyButton.toggled = false;
        mediumButton.toggled = true;
        hardButton.toggled = false;
        difficulty = 1;
        SaveData.setDifficulty(difficulty);
    }

    private void selectHard()
    {
        if (menuState != stateDifficulty)
        {
            return;
        }
        hardButton.toggled = true;
        mediumButton.toggled = false;
        easyButton.toggled = false;
        difficulty = 2;
        SaveData.setDifficulty(difficulty);
    }

    /**
     * Map selectors act only on the map step and accept locked maps too. refreshSelection then
     * shows the padlock and disables Start instead of refusing the choice.
     */
    private void selectMap01()
    {
        if (menuState != stateMaps)
        {
            return;
        }
        map02Button.toggled = false;
        map01Button.toggled = true;
        map03Button.toggled = false;
        selectedIndex = 0;
        refreshSelection();
    }

    private void selectMap02()
    {
        if (menuState != stateMaps)
        {
            return;
        }
        map02Button.toggled = true;
        map01Button.toggled = false;
        map03Button.toggled = false;
        selectedIndex = 1;
        refreshSelection();
    }

    private void selectMap03()
    {
        if (menuState != stateMaps)
        {
            return;
        }
        map02Button.toggled = false;
        map01Button.toggled = false;
        map03Button.toggled = true;
        selectedIndex = 2;
        refreshSelection();
    }

    /**
     * Recolours the endless and extended labels from the given map's mode-2 unlock, then tints
     * that map's thumbnail and shows or hides the padlock. Map 0 is always treated as open. For
     * index 1 or 2, a locked map gets dimTint and a visible padlock. Only the thumbnail at index
     * is touched, so the other thumbnails keep whatever tint they had.
     */
    private void updateMapThumbnail(int index)
    {
        String mapName = GameLevel.getMapName(index);
        boolean t_hasEndless = SaveData.isModeUnlocked(2, mapName);
        if (!t_hasEndless)
        {
            if (endlessButton != null && endlessButton.label != null)
            {
                endlessButton.label.red = 128;
                endlessButton.label.green = 128;
                endlessButton.label.blue = 128;
            }
        }
        else if (endlessButton != null && endlessButton.label != null)
        {
            endlessButton.label.red = 255;
            endlessButton.label.green = 255;
            endlessButton.label.blue = 26;
        }

        if (!t_hasEndless)
        {
            if (extendedButton != null && extendedButton.label != null)
            {
                extendedButton.label.red = 128;
                extendedButton.label.green = 128;
                extendedButton.label.blue = 128;
            }
        }
        else if (extendedButton != null && extendedButton.label != null)
        {
            extendedButton.label.red = 255;
            extendedButton.label.green = 255;
            extendedButton.label.blue = 26;
        }

        if (index == 0)
        {
            if (mapThumbnails[0] != null)
            {
                mapThumbnails[0].color = brightTint;
            }
            if (padlockImage != null)
            {
                padlockImage.hidden = true;
                return;
            }
        }
        else if (index > 0)
        {
            // Locked maps get a dimmed thumbnail and the padlock
            boolean t_mapUnlocked = SaveData.isUnlocked(mapName);
            // The locked branch uses the thumbnail and the padlock without null checks, so onEnter
            // must have bound both before a locked map is selected.
            if (!t_mapUnlocked)
            {
                mapThumbnails[index].color = dimTint;
                padlockImage.hidden = false;
                return;
            }
            if (mapThumbnails[index] != null)
            {
                mapThumbnails[index].color = brightTint;
            }
            if (padlockImage != null)
            {
                padlockImage.hidden = true;
            }
        }
    }

    /**
     * Sets the classic button's labelColor to magenta and stores modeIndex through
     * SaveData.setGameMode. The canSelect call also refreshes the unlock fields as a side effect.
     */
    private void applyModeSettings()
    {
        classicButton.labelColor.setRed(255);
        classicButton.labelColor.setBlue(255);
        classicButton.labelColor.setGreen(0);

        SaveData.setGameMode(modeIndex);

        boolean t_canPlay = canSelect(0, modeIndex);
        String t_mapName = GameLevel.getMapName(0);
        boolean t_hasEndless = SaveData.isModeUnlocked(2, t_mapName);
    }

    /**
     * Routes a pressed button, by its pressSelector string, to the matching select method. The
     * strings must match exactly. An unmatched selector, a null target or disabled input does
     * nothing. Each select method then ignores the call unless menuState is on its step.
     */
    public final void onButtonPressed(Button target, Point2 position)
    {
        if (!inputEnabled)
        {
            return;
        }

        if (target != null)
        {
            String press = target.pressSelector;
            if (press.compareTo("onButtonPressEasy:withTouches:withEvent:") == 0)
            {
                selectEasy();
                return;
            }
            if (press.compareTo("onButtonPressMedium:withTouches:withEvent:") == 0)
            {
                selectMedium();
                return;
            }
            if (press.compareTo("onButtonPressHard:withTouches:withEvent:") == 0)
            {
                selectHard();
                return;
            }
            if (press.compareTo("onButtonPressMap01:withTouches:withEvent:") == 0)
            {
                selectMap01();
                return;
            }
            if (press.compareTo("onButtonPressMap02:withTouches:withEvent:") == 0)
            {
                selectMap02();
                return;
            }
            if (press.compareTo("onButtonPressMap03:withTouches:withEvent:") == 0)
            {
                selectMap03();
                return;
            }
            if (press.compareTo("onButtonPressClassicMode:withTouches:withEvent:") == 0)
            {
                selectClassicMode();
                return;
            }
            if (press.compareTo("onButtonPressExtendedMode:withTouches:withEvent:") == 0)
            {
                selectExtendedMode();
                return;
            }
            if (press.compareTo("onButtonPressEndlessMode:withTouches:withEvent:") == 0)
            {
                selectEndlessMode();
                return;
            }
        }
    }

    /**
     * Handles the release half of a tap. Start either launches the level or advances, and X either
     * goes back or leaves the screen. Releases of the other step buttons become synthetic corner
     * presses, so one tap both selects an item and moves to the next step.
     */
    public final void onButtonReleased(Button target, Point2 position)
    {
        if (!inputEnabled)
        {
            return;
        }

        if (target != null)
        {
            String release = target.releaseSelector;
            if (release.compareTo("onButtonReleaseStart:withTouches:withEvent:") == 0)
            {
                if (inputEnabled)
                {
                    // Only the mode step launches the level. On earlier steps Start falls to the
                    // else branch and advances one step. On the mode step, a choice that cannot be
                    // played does nothing.
                    if (menuState == stateModes)
                    {
                        // Only start when the map and mode are unlocked
                        boolean t_hasModeAccess = canSelect(selectedIndex, modeIndex);
                        if (t_hasModeAccess)
                        {
                            // Release previous gameplay screen
                            if (view.level != null)
                            {
                                // Dropping the old level and requesting a collection before the
                                // new one is built lets its memory be reclaimed first. The 50 ms
                                // pause comes before the new level is allocated.
                                view.level = null;
                                System.gc();
                                GameCanvas.sleep(50);
                            }

                            // Instantiate level
                            view.level = new GameLevel(view, GameMidlet.gameCanvas.midlet);
                            // The level receives the chosen difficulty and mode. secondaryName
                            // defaults to the map name for classic play.
                            view.level.paused = false;
                            view.level.difficulty = difficulty;
                            view.level.gameMode = modeIndex;
                            view.level.mapName = currentMapName;
                            view.level.secondaryName = currentMapName;
                            // Example: map "drylands" with mode 1 or 2 gives secondaryName
                            // "drylands_extended", while mapName stays "drylands".
                            if (modeIndex != 0)
                            {
                                // Non-classic modes load the extended level data
                                String t_extendedLevel = new StringBuffer().append(currentMapName)
                                                           .append("_extended").toString();
                                view.level.secondaryName = t_extendedLevel;
                            }

                            try
                            {
                                // Show the loading screen
                                Loader t_loaderScreen;
                                // The cast expects showScreen to return a Loader for loadingId.
                                // Any other type throws ClassCastException, which the catch prints
                                // before returning.
                                t_loaderScreen = (Loader) listener.showScreen(ScreenManager2.loadingId);
                                t_loaderScreen.start();
                                if (view.level.view != null)
                                {
                                    // startLoading is set only when the new level already has a
                                    // view attached.
                                    view.level.view.startLoading = true;
                                }
                                return;
                            }
                            catch (Exception error)
                            {
                                error.printStackTrace();
                                return;
                            }
                        }
                    }
                    else
                    {
                        // Advance to the next menu step
                        InputFlags.pressFlags = 4194304;
                        // The advance flag is held only for this call and cleared right after, so
                        // later real input is not read as an advance press.
                        onCornerPressed(position);
                        InputFlags.pressFlags = 0;
                    }
                }
                return;
            }

            if (release.compareTo("onButtonReleaseX:withTouches:withEvent:") == 0)
            {
                boolean t_canNavigateBack = inputEnabled;
                if (t_canNavigateBack)
                {
                    try
                    {
                        // On the difficulty or mode step, X steps back by sending the back flag
                        // through onCornerPressed. Only on the map step does it leave this screen.
                        if (menuState != 0)
                        {
                            // Later steps go back one step
                            InputFlags.pressFlags = 2097152;
                            onCornerPressed(position);
                            InputFlags.pressFlags = 0;
                            return;
                        }
                        // On the map step, leave to the previous screen
                        UiPanel nextScreen;
                        // onEnter is called on the returned screen so that it rebinds its own
                        // controls; a null result skips that call.
                        nextScreen = listener.showScreen(ScreenManager2.newOrResumeGameId);
                        if (nextScreen != null)
                        {
                            nextScreen.onEnter();
                        }
                    }
                    catch (Exception error)
                    {
                        error.printStackTrace();
                    }
                }
                return;
            }

            // The remaining selectors have no ":withTouches:withEvent:" suffix, unlike those
            // above. They are handled only for positions whose coordinates are both 0 or greater.
            if (position.x > -1 && position.y > -1)
            {
                // A mode release sends an advance press and then an advance release. On the mode
                // step with a playable choice, the press makes Start the hitButton and the release
                // then fires Start. Tapping a mode therefore both selects it and launches the
                // level.
                if (release.compareTo("onButtonReleaseClassicMode") == 0)
                {
                    InputFlags.pressFlags = 4194304;
                    onCornerPressed(position);
                    InputFlags.pressFlags = 0;
                    InputFlags.releaseFlags = 4194304;
                    onCornerReleased(position);
                    InputFlags.releaseFlags = 0;
                    return;
                }
                else if (release.compareTo("onButtonReleaseExtendedMode") == 0)
                {
                    InputFlags.pressFlags = 4194304;
                    onCornerPressed(position);
                    InputFlags.pressFlags = 0;
                    InputFlags.releaseFlags = 4194304;
                    onCornerReleased(position);
                    InputFlags.releaseFlags = 0;
                    return;
                }
                else if (release.compareTo("onButtonReleaseEndlessMode") == 0)
                {
                    InputFlags.pressFlags = 4194304;
                    onCornerPressed(position);
                    InputFlags.pressFlags = 0;
                    InputFlags.releaseFlags = 4194304;
                    onCornerReleased(position);
                    InputFlags.releaseFlags = 0;
                    return;
                }
                else if (release.compareTo("onButtonReleaseEasy") == 0)
                {
                    // Difficulty and map releases send only the advance press, which moves one
                    // step forward. For a locked map, the map step stays as it is.
                    InputFlags.pressFlags = 4194304;
                    onCornerPressed(position);
                    InputFlags.pressFlags = 0;
                    return;
                }
                else if (release.compareTo("onButtonReleaseMedium") == 0)
                {
                    InputFlags.pressFlags = 4194304;
                    onCornerPressed(position);
                    InputFlags.pressFlags = 0;
                    return;
                }
                else if (release.compareTo("onButtonReleaseHard") == 0)
                {
                    InputFlags.pressFlags = 4194304;
                    onCornerPressed(position);
                    InputFlags.pressFlags = 0;
                    return;
                }
                else if (release.compareTo("onButtonReleaseMap01") == 0)
                {
                    InputFlags.pressFlags = 4194304;
                    onCornerPressed(position);
                    InputFlags.pressFlags = 0;
                    return;
                }
                else if (release.compareTo("onButtonReleaseMap02") == 0)
                {
                    InputFlags.pressFlags = 4194304;
                    onCornerPressed(position);
                    InputFlags.pressFlags = 0;
                    return;
                }
                else if (release.compareTo("onButtonReleaseMap03") == 0)
                {
                    InputFlags.pressFlags = 4194304;
                    onCornerPressed(position);
                    InputFlags.pressFlags = 0;
                    return;
                }
            }
        }
    }

    /**
     * Moves focus to whichever current-step button is in the PRESSED state, so the next update
     * highlights the last touched item. Buttons that belong to other steps are ignored.
     */
    public final void onInputDone()
    {
        for (int i = 0; i < super.buttons.size(); i++)
        {
            Button btn = (Button) super.buttons.elementAt(i);
            if (btn.state == ButtonState.PRESSED)
            {
                if (menuState == 0)
                {
                    if (btn.name.compareTo("Map01") == 0)
                    {
                        focusIndex = 0;
                    }
                    else if (btn.name.compareTo("Map02") == 0)
                    {
                        focusIndex = focusIndex1;
                    }
                    else if (btn.name.compareTo("Map03") == 0)
                    {
                        focusIndex = focusIndex2;
                    }
                }
                else if (menuState == stateDifficulty)
                {
                    if (btn.name.compareTo("Easy") == 0)
                    {
                        focusIndex = 0;
                    }
                    else if (btn.name.compareTo("Medium") == 0)
                    {
                        focusIndex = focusIndex1;
                    }
                    else if (btn.name.compareTo("Hard") == 0)
                    {
                        focusIndex = focusIndex2;
                    }
                }
                else if (menuState == stateModes)
                {
                    if (btn.name.compareTo("ClassicMode") == 0)
                    {
                        focusIndex = 0;
                    }
                    else if (btn.name.compareTo("ExtendedMode") == 0)
                    {
                        focusIndex = focusIndex1;
                    }
                    else if (btn.name.compareTo("EndlessMode") == 0)
                    {
                        focusIndex = focusIndex2;
                    }
                }
            }
        }
    }

    /**
     * Main press handler, keyed on InputFlags.pressFlags. 2097152 or 32768 steps back, 4194304 or
     * 1048576 advances or presses Start, 131072 moves focus forward and 65536 moves it backward,
     * each acting on the current step. onButtonReleased also calls it, with a flag set only for
     * that call.
     */
    public final void onCornerPressed(Point2 point)
    {
        if (!inputEnabled)
        {
            return;
        }

        Point touch;

        try
        {
            touch = new Point(point.x, point.y);
            // hitButton and activeButton are cleared on every press, so a release matches only a
            // button pressed by the same gesture.
            hitButton = null;
            touch.x = touch.x / (float) view.getWidth();
            touch.y = touch.y / (float) view.getHeight();
            activeButton = null;

            if (InputFlags.pressFlags == 2097152 || InputFlags.pressFlags == 32768)
            {
                if (menuState == stateModes)
                {
                    // Leaving the mode step with an unplayable mode resets modeIndex to classic in
                    // memory, without calling SaveData.setGameMode.
                    if (!canSelect(selectedIndex, modeIndex))
                    {
                        modeIndex = 0;
                    }
                    // Each step change turns input off until render's 250 ms wait ends, so the
                    // same touch cannot act on the newly shown buttons.
                    inputEnabled = false;
                    menuState = stateDifficulty;
                    hintText = GameMidlet.texts[8];

                    map01Button.hidden = true;
                    map02Button.hidden = true;
                    map03Button.hidden = true;

                    easyButton.hidden = false;
                    mediumButton.hidden = false;
                    hardButton.hidden = false;

                    classicButton.hidden = true;
                    extendedButton.hidden = true;
                    endlessButton.hidden = true;

                    // Focus returns to the stored difficulty: 0 goes to the first slot, 1 to the
                    // second and any other value to the third.
                    if (difficulty == 0)
                    {
                        focusIndex = 0;
                    }
                    else if (difficulty == 1)
                    {
                        focusIndex = focusIndex1;
                    }
                    else
                    {
                        focusIndex = focusIndex2;
                    }
                    return;
                }

                if (menuState == stateDifficulty)
                {
                    inputEnabled = false;
                    menuState = 0;
                    hintText = GameMidlet.texts[6];
                    try
                    {
                        // Back on the map step, the map background is reloaded from its resource.
                        // A load failure is printed and leaves background null, and render then
                        // skips it.
                        background = null;
                        background = Image.createImage("/UserInterface/menu_map_bkgd.png");
                    }
                    catch (Exception error)
                    {
                        error.printStackTrace();
                    }

                    map01Button.hidden = false;
                    map02Button.hidden = false;
                    map03Button.hidden = false;

                    easyButton.hidden = true;
                    mediumButton.hidden = true;
                    hardButton.hidden = true;

                    classicButton.hidden = true;
                    extendedButton.hidden = true;
                    endlessButton.hidden = true;

                    // Setting focusIndex from selectedIndex works only because the slot values
                    // equal the map indices 0, 1 and 2.
                    focusIndex = selectedIndex;
                    refreshSelection();
                    return;
                }

                // On the map step, a back press targets the X button. If X is hidden or already
                // pressed the handler ends; otherwise X becomes hitButton so that onCornerReleased
                // can fire its release.
                for (int i = 0; i < super.buttons.size(); i++)
                {
                    Button btn;
                    btn = (Button) super.buttons.elementAt(i);
                    if (btn.name.equals("X") == true)
                    {
                        if (btn.hidden || btn.pressed)
                        {
                            return;
                        }
                        hitButton = btn;
                        activeButton = btn;
                        if (btn.pressSelector != null)
                        {
                            onButtonPressed(btn, point);
                            if (btn.hasToggleImage)
                            {
                                btn.toggled = !btn.toggled;
                            }
                        }
                        btn.state = ButtonState.PRESSED;
                        return;
                    }
                }
                return;
            }
            else if (InputFlags.pressFlags == 4194304 || InputFlags.pressFlags == 1048576)
            {
                // On the mode step, a playable choice presses Start. refreshSelection runs first
                // so Start's pressed flag matches the current map and mode before the release
                // check.
                if (menuState == stateModes && canSelect(selectedIndex, modeIndex))
                {
                    for (int i = 0; i < super.buttons.size(); i++)
                    {
                        Button btn;
                        btn = (Button) super.buttons.elementAt(i);
                        if (btn.name.equals("Start") == true)
                        {
                            refreshSelection();
                            if (btn.hidden)
                            {
                                return;
                            }
                            hitButton = btn;
                            activeButton = btn;
                            if (btn.pressSelector != null)
                            {
                                onButtonPressed(btn, point);
                                if (btn.hasToggleImage)
                                {
                                    btn.toggled = !btn.toggled;
                                }
                            }
                            btn.state = ButtonState.PRESSED;
                            return;
                        }
                    }
                    return;
                }

                if (menuState == stateDifficulty)
                {
                    inputEnabled = false;
                    selectClassicMode();
                    menuState = stateModes;

                    hintText = GameMidlet.texts[7];
                    // The mode toggles follow the retained modeIndex, so a mode picked earlier
                    // stays selected after coming back from the difficulty step. Mode 2 maps to
                    // the third slot and mode 1 to the second.
                    classicButton.toggled = (modeIndex == 0);
                    endlessButton.toggled = (modeIndex == 2);
                    extendedButton.toggled = (modeIndex == 1);

                    map01Button.hidden = true;
                    map02Button.hidden = true;
                    map03Button.hidden = true;

                    easyButton.hidden = true;
                    mediumButton.hidden = true;
                    hardButton.hidden = true;

                    classicButton.hidden = false;
                    extendedButton.hidden = false;
                    endlessButton.hidden = false;

                    if (modeIndex == 0)
                    {
                        focusIndex = 0;
                    }
                    else if (modeIndex == 2)
                    {
                        focusIndex = focusIndex2;
                    }
                    else
                    {
                        focusIndex = focusIndex1;
                    }
                    return;
                }

                if (menuState == 0)
                {
                    // The "grasslands" map is always treated as unlocked. Any other map needs
                    // SaveData's unlock, and a locked map makes the press do nothing.
                    if (currentMapName.compareTo("grasslands") == 0)
                    {
                        mapUnlocked = true;
                    }
                    else
                    {
                        mapUnlocked = false;
                        mapUnlocked = SaveData.isUnlocked(currentMapName);
                    }
                    if (mapUnlocked)
                    {
                        inputEnabled = false;
                        menuState = stateDifficulty;
                        hintText = GameMidlet.texts[8];
                        try
                        {
                            background = null;
                            // The difficulty and mode steps use view.menuBackground instead of the
                            // map image.
                            background = view.menuBackground;
                        }
                        catch (Exception error)
                        {
                            error.printStackTrace();
                        }
                        // Difficulty toggles start from the stored difficulty; update then keeps
                        // them in line with focusIndex every frame.
                        easyButton.toggled = (difficulty == 0);
                        mediumButton.toggled = (difficulty == 1);
                        hardButton.toggled = (difficulty == 2);

                        map01Button.hidden = true;
                        map02Button.hidden = true;
                        map03Button.hidden = true;

                        easyButton.hidden = false;
                        mediumButton.hidden = false;
                        hardButton.hidden = false;

                        classicButton.hidden = true;
                        extendedButton.hidden = true;
                        endlessButton.hidden = true;

                        if (difficulty == 0)
                        {
                            focusIndex = 0;
                        }
                        else if (difficulty == 1)
                        {
                            focusIndex = focusIndex1;
                        }
                        else
                        {
                            focusIndex = focusIndex2;
                        }
                        return;
                    }
                }
            }
            else if (InputFlags.pressFlags == 131072)
            {
                // Forward focus wraps 0 to 1 to 2 to 0 and selects the newly focused item of the
                // current step. Example: on the difficulty step with focus on Hard, focus moves to
                // Easy and difficulty 0 is stored.
                if (focusIndex == 0)
                {
                    focusIndex = focusIndex1;
                    if (menuState == stateModes)
                    {
                        selectExtendedMode();
                        return;
                    }
                    if (menuState == stateDifficulty)
                    {
                        selectMedium();
                        return;
                    }
                    if (menuState == 0)
                    {
                        selectMap02();
                        return;
                    }
                }
                else if (focusIndex == focusIndex1)
                {
                    focusIndex = focusIndex2;
                    if (menuState == stateModes)
                    {
                        selectEndlessMode();
                        return;
                    }
                    if (menuState == stateDifficulty)
                    {
                        selectHard();
                        return;
                    }
                    if (menuState == 0)
                    {
                        selectMap03();
                        return;
                    }
                }
                else if (focusIndex == focusIndex2)
                {
                    focusIndex = 0;
                    if (menuState == stateModes)
                    {
                        selectClassicMode();
                        return;
                    }
                    if (menuState == stateDifficulty)
                    {
                        selectEasy();
                        return;
                    }
                    if (menuState == 0)
                    {
                        selectMap01();
                        return;
                    }
                }
            }
            else if (InputFlags.pressFlags == 65536)
            {
                // Backward focus wraps 0 to 2 to 1 to 0. Example: on the map step with focus 0,
                // map 3 is selected even when it is locked.
                if (focusIndex == 0)
                {
                    focusIndex = focusIndex2;
                    if (menuState == stateModes)
                    {
                        selectEndlessMode();
                        return;
                    }
                    if (menuState == stateDifficulty)
                    {
                        selectHard();
                        return;
                    }
                    if (menuState == 0)
                    {
                        selectMap03();
                        return;
                    }
                }
                else if (focusIndex == focusIndex1)
                {
                    focusIndex = 0;
                    if (menuState == stateModes)
                    {
                        selectClassicMode();
                        return;
                    }
                    if (menuState == stateDifficulty)
                    {
                        selectEasy();
                        return;
                    }
                    if (menuState == 0)
                    {
                        selectMap01();
                        return;
                    }
                }
                else if (focusIndex == focusIndex2)
                {
                    focusIndex = focusIndex1;
                    if (menuState == stateModes)
                    {
                        selectExtendedMode();
                        return;
                    }
                    if (menuState == stateDifficulty)
                    {
                        selectMedium();
                        return;
                    }
                    if (menuState == 0)
                    {
                        selectMap02();
                        return;
                    }
                }
            }
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Completes a corner press. A back release on the map step fires X, and an advance release on
     * a playable mode step fires Start, each only when that button is the hitButton set by the
     * matching press. activeButton is cleared at the end in both cases.
     */
    public final void onCornerReleased(Point2 point)
    {
        try
        {
            if ((InputFlags.releaseFlags == 2097152 || InputFlags.releaseFlags == 32768) && menuState == 0)
            {
                for (int i = 0; i < super.buttons.size(); i++)
                {
                    Button btn;
                    btn = (Button) super.buttons.elementAt(i);
                    if (btn.name.equals("X") == true)
                    {
                        if (btn.hidden || btn.pressed)
                        {
                            continue;
                        }
                        // A button still fading in, with alpha below 0.999, is skipped.
                        if (btn.alpha < 0.999f)
                        {
                            continue;
                        }
                        if (btn.releaseSelector != null)
                        {
                            if (btn == hitButton)
                            {
                                // Releasing X on the map step makes onButtonReleased switch to the
                                // new-or-resume screen.
                                onButtonReleased(btn, point);
                                btn.state = ButtonState.PRESSED;
                                if (btn.hasToggleImage)
                                {
                                    btn.toggled = !btn.toggled;
                                }
                                break;
                            }
                        }
                        btn.state = ButtonState.PRESSED;
                    }
                }
            }
            else if ((InputFlags.releaseFlags == 4194304 || InputFlags.releaseFlags == 1048576) && menuState == stateModes && canSelect(selectedIndex, modeIndex))
            {
                for (int i = 0; i < super.buttons.size(); i++)
                {
                    Button btn;
                    btn = (Button) super.buttons.elementAt(i);
                    if (btn.name.equals("Start") == true)
                    {
                        // Start's pressed flag, set by refreshSelection while the choice cannot be
                        // played, also makes this loop skip it.
                        if (btn.hidden || btn.pressed)
                        {
                            continue;
                        }
                        if (btn.releaseSelector != null)
                        {
                            if (btn == hitButton)
                            {
                                onButtonReleased(btn, point);
                                btn.state = ButtonState.PRESSED;
                                if (btn.hasToggleImage)
                                {
                                    btn.toggled = !btn.toggled;
                                }
                                break;
                            }
                        }
                        btn.state = ButtonState.PRESSED;
                    }
                }
            }
            activeButton = null;
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Draws only the current step's three buttons. Mode labels and the labels of maps 2 and 3 are
     * turned yellow here once SaveData reports them unlocked, but never turned grey; onEnter and
     * updateMapThumbnail handle dimming.
     */
    public final void drawButtons(Graphics graphics, float delta)
    {
        if (menuState == stateModes)
        {
            if (classicButton != null)
            {
                classicButton.draw(graphics, delta);
            }
            if (endlessButton != null)
            {
                if (SaveData.isModeUnlocked(2, currentMapName))
                {
                    endlessButton.label.red = 255;
                    endlessButton.label.green = 255;
                    endlessButton.label.blue = 26;
                }
                endlessButton.draw(graphics, delta);
            }
            if (extendedButton != null)
            {
                // Extended brightens on the mode-1 unlock of the current map, while endless uses
                // mode 2.
                if (SaveData.isModeUnlocked(1, currentMapName))
                {
                    extendedButton.label.red = 255;
                    extendedButton.label.green = 255;
                    extendedButton.label.blue = 26;
                }
                extendedButton.draw(graphics, delta);
            }
        }
        else if (menuState == stateDifficulty)
        {
            if (easyButton != null)
            {
                easyButton.draw(graphics, delta);
            }
            if (mediumButton != null)
            {
                mediumButton.draw(graphics, delta);
            }
            if (hardButton != null)
            {
                hardButton.draw(graphics, delta);
            }
        }
        else if (menuState == 0)
        {
            if (map01Button != null)
            {
                map01Button.draw(graphics, delta);
            }
            if (map02Button != null)
            {
                // Map buttons 2 and 3 check their unlocks by fixed map names rather than through
                // GameLevel.getMapName.
                boolean t_hasMap02 = SaveData.isUnlocked("crossroads");
                if (t_hasMap02)
                {
                    map02Button.label.red = 255;
                    map02Button.label.green = 255;
                    map02Button.label.blue = 26;
                }
                map02Button.draw(graphics, delta);
            }
            if (map03Button != null)
            {
                boolean t_hasMap03 = SaveData.isUnlocked("drylands");
                if (t_hasMap03)
                {
                    map03Button.label.red = 255;
                    map03Button.label.green = 255;
                    map03Button.label.blue = 26;
                }
                map03Button.draw(graphics, delta);
            }
        }
    }

    /**
     * Draws the background, the step's buttons, the map-step thumbnail and padlock, the soft-key
     * images and the hint, then handles the input delay. Positions use a 360 by 640 reference
     * layout. Anchor 0x3 combines HCENTER and VCENTER, so images are centred on the given point.
     */
    public final void render(Graphics graphics, float delta)
    {
        Thumbnail t_currentThumb;
        int t_anchorX;
        int t_anchorY;
        // Layout variant THIRD draws no background image.
        if (layoutMode != Variant.THIRD && background != null)
        {
            graphics.setColor(0, 0, 0);
            graphics.setGrayScale(255);
            graphics.drawImage(background, 0, 0, 0);
        }

        drawButtons(graphics, delta);

        if (menuState == 0)
        {
            if (super.overlays.size() > 0)
            {
                // The thumbnail is taken from overlays by list position selectedIndex, not from
                // mapThumbnails. The three map thumbnails must therefore come first in the overlay
                // list.
                t_currentThumb = (Thumbnail) super.overlays.elementAt(selectedIndex);
                if (t_currentThumb != null && !t_currentThumb.hidden)
                {
                    if (t_currentThumb.image != null)
                    {
                        // Overlay centres are fractions of the reference size. Example: centerX
                        // 0.5 and centerY 0.25 give the point (180, 160).
                        t_anchorX = (int) (360.0F * t_currentThumb.centerX);
                        t_anchorY = (int) (640.0F * t_currentThumb.centerY);
                        graphics.drawImage(t_currentThumb.image, t_anchorX, t_anchorY, 0x3);
                    }
                }
            }
            if (padlockImage != null && !padlockImage.hidden)
            {
                t_anchorX = (int) (360.0F * padlockImage.centerX);
                t_anchorY = (int) (640.0F * padlockImage.centerY);
                graphics.drawImage(padlockImage.image, t_anchorX, t_anchorY, 0x3);
            }
        }

        if (view.softLeftImage != null)
        {
            graphics.drawImage(view.softLeftImage, view.leftButtonPos.x, view.leftButtonPos.y, 0x3);
        }

        // The right soft-key image appears only while the current map and mode can be played,
        // which is when Start can fire.
        boolean t_allowAdvance = canSelect(selectedIndex, modeIndex);
        if (t_allowAdvance)
        {
            graphics.drawImage(view.softRightImage, view.rightButtonPos.x, view.rightButtonPos.y, 0x3);
        }

        if (GameLevel.font != null && hintText != null)
        {
            // The hint is centred on the 360-pixel width. Example: text 120 pixels wide starts at
            // x 120.
            t_anchorX = (360 - GameLevel.font.measureText(hintText)) >> 1;
            t_anchorY = hintY;
            GameLevel.font.drawText(graphics, hintText, t_anchorX, t_anchorY);
        }

        // Debug outlines: each visible, enabled and fully faded-in button gets a red rectangle
        // spanning its normalised centre plus or minus its expanded half size, scaled to the view.
        if (GameConfig.debugBounds)
        {
            int bx1;
            int bx2;
            int by1;
            int by2;
            graphics.setColor(0xff0000);
            for (int i = 0; i < super.buttons.size(); i++)
            {
                Button btn;
                btn = (Button) super.buttons.elementAt(i);
                if (!btn.hidden && !btn.pressed && btn.alpha >= 0.999f)
                {
                    bx1 = (int) ((btn.x - btn.expandedWidth) * (float) view.getWidth());
                    bx2 = (int) ((btn.x + btn.expandedWidth) * (float) view.getWidth());
                    by1 = (int) ((btn.y - btn.expandedHeight) * (float) view.getHeight());
                    by2 = (int) ((btn.y + btn.expandedHeight) * (float) view.getHeight());
                    graphics.drawRect(bx1, by1, bx2 - bx1 + 1, by2 - by1 + 1);
                }
            }
            // Soft-key boxes reach 1.5 image sizes on each side of the key position and use the
            // left image's size for both keys. Example: a 40-pixel-wide image at x 300 spans 240
            // to 360.
            bx1 = view.leftButtonPos.x - view.softLeftImage.getWidth() * 3 / 2;
            bx2 = view.leftButtonPos.x + view.softLeftImage.getWidth() * 3 / 2;
            by1 = view.leftButtonPos.y - view.softLeftImage.getHeight() * 3 / 2;
            by2 = view.leftButtonPos.y + view.softLeftImage.getHeight() * 3 / 2;
            graphics.drawRect(bx1, by1, bx2 - bx1 + 1, by2 - by1 + 1);
            bx1 = view.rightButtonPos.x - view.softLeftImage.getWidth() * 3 / 2;
            bx2 = view.rightButtonPos.x + view.softLeftImage.getWidth() * 3 / 2;
            by1 = view.rightButtonPos.y - view.softLeftImage.getHeight() * 3 / 2;
            by2 = view.rightButtonPos.y + view.softLeftImage.getHeight() * 3 / 2;
            graphics.drawRect(bx1, by1, bx2 - bx1 + 1, by2 - by1 + 1);
        }

        // Input delay: the first frame with input off sets a deadline 250 ms ahead, and a later
        // frame past that deadline turns input back on. Enabling therefore takes at least 250 ms
        // and two rendered frames.
        if (!inputEnabled)
        {
            if (enableTime == 0)
            {
                enableTime = System.currentTimeMillis() + 250;
            }
            else
            {
                if (enableTime < System.currentTimeMillis())
                {
                    enableTime = 0;
                    inputEnabled = true;
                }
            }
        }
    }

    /**
     * Syncs everything derived from selectedIndex: the map name, thumbnail tint, padlock and mode
     * labels. It then disables Start through its pressed flag while the map and current mode
     * cannot be played.
     */
    private void refreshSelection()
    {
        currentMapName = GameLevel.getMapName(selectedIndex);

        updateMapThumbnail(selectedIndex);
        boolean t_canStart = canSelect(selectedIndex, modeIndex);

        if (startButton != null)
        {
            startButton.pressed = !t_canStart;
        }
    }

    /**
     * Each frame, the toggled flag of the current step's buttons is recomputed from focusIndex,
     * overriding toggles set elsewhere, and only those three buttons are updated. The difficulty
     * branch has no null checks, so its buttons must be bound before that step is reached.
     */
    public final void update(float deltaTime)
    {
        if (menuState == stateModes)
        {
            if (classicButton != null)
            {
                classicButton.toggled = (focusIndex == 0);
                classicButton.update(deltaTime);
            }
            if (endlessButton != null)
            {
                endlessButton.toggled = (focusIndex == focusIndex2);
                endlessButton.update(deltaTime);
            }
            if (extendedButton != null)
            {
                extendedButton.toggled = (focusIndex == focusIndex1);
                extendedButton.update(deltaTime);
            }
        }
        else if (menuState == stateDifficulty)
        {
            easyButton.toggled = (focusIndex == 0);
            mediumButton.toggled = (focusIndex == focusIndex1);
            hardButton.toggled = (focusIndex == focusIndex2);
            easyButton.update(deltaTime);
            mediumButton.update(deltaTime);
            hardButton.update(deltaTime);
        }
        else if (menuState == 0)
        {
            if (map01Button != null)
            {
                map01Button.toggled = (focusIndex == 0);
                map01Button.update(deltaTime);
            }
            if (map02Button != null)
            {
                map02Button.toggled = (focusIndex == focusIndex1);
                map02Button.update(deltaTime);
            }
            if (map03Button != null)
            {
                map03Button.toggled = (focusIndex == focusIndex2);
                map03Button.update(deltaTime);
            }
        }
    }
}
