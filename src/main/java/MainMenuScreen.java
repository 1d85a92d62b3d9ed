/*
 * Runs a main menu panel with five named buttons (Help, About, Sound, Language, MoreGames), driven
 * by either touch or keys. A touch release goes through onButtonReleased, which picks an action by
 * the button's release selector string. Key input goes through onCornerPressed, which moves the
 * `selected` index or arms `selectPressed`; onCornerReleased then runs the action for `selected`.
 * Each frame, update turns `selected` into the buttons' `toggled` highlight, and render keeps the
 * Sound label in step with `Screen.soundEnabled` before drawing the soft-key images and the
 * centred title.
 */
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends UiPanel
{
    private String title = GameMidlet.texts[10];
    /**
     * Set only by a select press in onCornerPressed and cleared in onCornerReleased, so an action
     * fires only on a select release that follows a select press seen by this panel.
     */
    private boolean selectPressed = false;
    /**
     * Highlighted entry for key navigation, matched against the *Index fields below (Help is the
     * literal 0); update turns it into each button's `toggled` state every frame.
     */
    private int selected = 0;
    private int helpIndex = 0;
    private int aboutIndex = 1;
    private int soundIndex = 2;
    private int languageIndex = 3;
    private int moreGamesIndex = 4;

    /**
     * Touch path: a null sender or a touch with a negative coordinate is ignored; otherwise the
     * button's releaseSelector string is matched exactly (compareTo == 0) against the known
     * selectors, and an unmatched selector does nothing.
     */
    public final void onButtonReleased(Button sender, Point2 touches)
    {
        if (sender != null)
        {
            if (touches.x > -1 && touches.y > -1)
            {
                String selector;
                if ((selector = sender.releaseSelector).compareTo("onButtonReleaseX:withTouches:withEvent:") == 0)
                {
                    returnToMenu();
                }
                else if (selector.compareTo("onButtonPressHelp:withTouches:withEvent:") == 0)
                {
                    openHelp();
                }
                else if (selector.compareTo("onButtonPressSound:withTouches:withEvent:") == 0)
                {
                    toggleSound();
                }
                else if (selector.compareTo("onButtonPressAbout:withTouches:withEvent:") == 0)
                {
                    openAbout();
                }
                else if (selector.compareTo("onButtonPressLanguage:withTouches:withEvent:") == 0)
                {
                    openLanguage();
                }
                else if (selector.compareTo("onButtonPressMG:withTouches:withEvent:") == 0)
                {
                    openMoreGames();
                }
            }
        }
    }

    private void openLanguage()
    {
        this.listener.showScreen(ScreenManager2.languageId);
    }

    private void openHelp()
    {
        this.listener.showScreen(ScreenManager2.helpId);
    }

    /**
     * Flips the shared sound flag and stores the choice with SaveData.setOption, 2 when turning
     * off and 1 when turning on; music is stopped before the flag is cleared and started with
     * play(0) after it is set.
     */
    private static void toggleSound()
    {
        if (Screen.soundEnabled)
        {
            GameConfig.screen.stop();
            Screen.soundEnabled = false;
            SaveData.setOption(2);
        }
        else
        {
            SaveData.setOption(1);
            Screen.soundEnabled = true;
            GameConfig.screen.play(0);
        }
    }

    private void openAbout()
    {
        this.listener.showScreen(ScreenManager2.creditsId);
    }

    /**
     * In demo builds the demo confirmation screen is shown instead of the more-games one;
     * showScreen may return null, so onEnter is called on the returned panel only when one came
     * back.
     */
    private void openMoreGames()
    {
        UiPanel screen;
        if (GameMidlet.demo)
        {
            if ((screen = listener.showScreen(ScreenManager2.confirmDemoId)) != null)
            {
                screen.onEnter();
            }
        }
        else
        {
            if ((screen = listener.showScreen(ScreenManager2.confirmMoreGamesId)) != null)
            {
                screen.onEnter();
            }
        }
    }

    private void returnToMenu()
    {
        listener.showScreen(ScreenManager2.titleScreenId);
    }

    /**
     * Resets the menu buttons' look on entry; buttons whose names are not among the five menu
     * entries are left untouched.
     */
    public final void onEnter()
    {
        for (int i = 0; i < this.buttons.size(); ++i)
        {
            Button button;
            // The four fixed entries skip this block and go straight to the shared styling below;
            // anything else reaches the MoreGames check, and a non-MoreGames name is skipped by
            // continue.
            if ((button = (Button)this.buttons.elementAt(i)).name.compareTo("Help") != 0 &&
                    button.name.compareTo("About") != 0 &&
                    button.name.compareTo("Sound") != 0 &&
                    button.name.compareTo("Language") != 0)
            {
                if (button.name.compareTo("MoreGames") != 0)
                {
                    continue;
                }

                // When menuOnBuy is false, MoreGames is hidden and marked pressed; otherwise its
                // label becomes texts[80] in demo builds, or texts[85] when labelMatched holds,
                // and stays as it is if neither holds.
                if (!GameMidlet.menuOnBuy)
                {
                    button.hidden = true;
                    button.pressed = true;
                }
                else if (GameMidlet.demo)
                {
                    button.setLabel(GameMidlet.texts[80]);
                }
                else if (GameMidlet.labelMatched)
                {
                    button.setLabel(GameMidlet.texts[85]);
                }
            }

            // Every menu entry starts un-highlighted with label colour (255, 255, 26) and the same
            // small upward offset; update sets the highlight again on the next frame from
            // `selected`.
            button.toggled = false;
            button.label.red = 255;
            button.label.green = 255;
            button.label.blue = 26;
            button.offsetY = -0.01F;
        }

    }

    /**
     * Copies the last button left in the PRESSED state into `selected`, so key navigation carries
     * on from the entry that was last touched; with several pressed buttons, the last one in list
     * order wins.
     */
    public final void onInputDone()
    {
        for (int i = 0; i < this.buttons.size(); ++i)
        {
            Button button;
            if ((button = (Button)this.buttons.elementAt(i)).state == ButtonState.PRESSED)
            {
                if (button.name.compareTo("Help") == 0)
                {
                    this.selected = 0;
                }
                else if (button.name.compareTo("About") == 0)
                {
                    this.selected = this.aboutIndex;
                }
                else if (button.name.compareTo("Sound") == 0)
                {
                    this.selected = this.soundIndex;
                }
                else if (button.name.compareTo("Language") == 0)
                {
                    this.selected = this.languageIndex;
                }
                else if (button.name.compareTo("MoreGames") == 0)
                {
                    this.selected = this.moreGamesIndex;
                }
            }
        }
    }

    public final void render(Graphics graphics, float deltaTime)
    {
        Button button;
        int i;
        int j;
        for (i = 0; i < this.buttons.size(); ++i)
        {
            // Only the first button named Sound is synced; the loop breaks once it is found.
            if ((button = (Button)this.buttons.elementAt(i)).name.compareTo("Sound") == 0)
            {
                if (Screen.soundEnabled)
                {
                    // The comparison is by reference against the text table entry, so the label is
                    // reassigned, and resized, only when the sound state has changed since the
                    // last frame.
                    if (button.label.text != GameMidlet.texts[64])
                    {
                        button.label.text = GameMidlet.texts[64];
                        if (button.toggleImage != null)
                        {
                            // The label fills the toggle image minus a 15-pixel margin on each
                            // side, e.g. a 200×40 image gives a 170×40 label.
                            button.label.setSize(button.toggleImage.getWidth() - 15 - 15, button.toggleImage.getHeight());
                        }
                    }
                }
                else if (button.label.text != GameMidlet.texts[65])
                {
                    button.label.text = GameMidlet.texts[65];
                    if (button.toggleImage != null)
                    {
                        button.label.setSize(button.toggleImage.getWidth() - 15 - 15, button.toggleImage.getHeight());
                    }
                }
                break;
            }
        }

        // Applied again every frame so the layout offsets survive any changes elsewhere; MoreGames
        // is hidden again each frame while menuOnBuy is false, otherwise its label colour is
        // reset.
        for (j = 0; j < this.buttons.size(); ++j)
        {
            if ((button = (Button)this.buttons.elementAt(j)).name.compareTo("Help") == 0)
            {
                button.offsetY = -0.01F;
            }
            else if (button.name.compareTo("About") == 0)
            {
                button.offsetY = -0.01F;
            }
            else if (button.name.compareTo("Sound") == 0)
            {
                button.offsetY = -0.01F;
            }
            else if (button.name.compareTo("Language") == 0)
            {
                button.offsetY = -0.01F;
            }
            else if (button.name.compareTo("MoreGames") == 0)
            {
                button.offsetY = -0.01F;
                if (!GameMidlet.menuOnBuy)
                {
                    button.hidden = true;
                    button.pressed = true;
                }
                else
                {
                    button.label.red = 255;
                    button.label.green = 255;
                    button.label.blue = 26;
                }
            }
        }

        super.render(graphics, deltaTime);
        if (this.view.softLeftImage != null)
        {
            // Anchor 3 is HCENTER|VCENTER in MIDP, so each soft-key image is centred on its stored
            // button position.
            graphics.drawImage(this.view.softLeftImage, this.view.leftButtonPos.x, this.view.leftButtonPos.y, 3);
        }

        if (this.view.softRightImage != null)
        {
            graphics.drawImage(this.view.softRightImage, this.view.rightButtonPos.x, this.view.rightButtonPos.y, 3);
        }

        // Subtraction binds tighter than >>, so this is (360 − width) / 2, centring the title
        // across 360 pixels; e.g. a 100-pixel title starts at x = 130, y = 20.
        GameLevel.font.drawText(graphics, this.title, 360 - GameLevel.font.measureText(this.title) >> 1, 20);
    }

    /**
     * Key path: the shared InputFlags.pressFlags value picks the branch. The two select values
     * only arm selectPressed, the two back values return to the title screen, 131072 moves the
     * selection forward and 65536 moves it backward, and any exception is printed and swallowed.
     */
    public final void onCornerPressed(Point2 touches)
    {
        try
        {
            Point point = new Point(touches.x, touches.y);
            hitButton = null;
            point.x /= (float)this.view.getWidth();
            point.y /= (float)this.view.getHeight();

            activeButton = null;

            if (InputFlags.pressFlags != 4194304 && InputFlags.pressFlags != 1048576)
            {
                if (InputFlags.pressFlags == 2097152 || InputFlags.pressFlags == 32768)
                {
                    returnToMenu();
                }
                else
                {
                    String name;
                    if (InputFlags.pressFlags == 131072)
                    {
                        // `name` records the entry selected before the move. Forward order is
                        // Help→About→Sound→Language→MoreGames→Help, and Language goes straight
                        // back to Help when menuOnBuy is false. For example, selected = 3 with
                        // menuOnBuy false becomes 0.
                        name = "";
                        if (selected == 0)
                        {
                            name = "Help";
                            this.selected = aboutIndex;
                        }
                        else if (selected == aboutIndex)
                        {
                            name = "About";
                            this.selected = soundIndex;
                        }
                        else if (selected == soundIndex)
                        {
                            name = "Sound";
                            this.selected = languageIndex;
                        }
                        else if (selected == languageIndex)
                        {
                            name = "Language";
                            this.selected = !GameMidlet.menuOnBuy ? 0 : moreGamesIndex;
                        }
                        else if (selected == moreGamesIndex)
                        {
                            name = "MoreGames";
                            this.selected = 0;
                        }

                        // Marks the entry named by `name` (the one left, not the one reached) as
                        // toggled; update sets toggled again from `selected` on the next frame.
                        Button button;
                        for (int i = 0; i < this.buttons.size(); ++i)
                        {
                            if ((button = (Button)this.buttons.elementAt(i)).name.compareTo(name) == 0)
                            {
                                button.toggled = true;
                            }
                            else
                            {
                                button.toggled = false;
                            }
                        }
                    }
                    else if (InputFlags.pressFlags == 65536)
                    {
                        // Backward order is the reverse: Help→MoreGames, or Help→Language when
                        // menuOnBuy is false, and Language→Sound, Sound→About, About→Help,
                        // MoreGames→Language.
                        name = "";
                        if (selected == 0)
                        {
                            name = "Help";
                            this.selected = !GameMidlet.menuOnBuy ? this.languageIndex : this.moreGamesIndex;
                        }
                        else if (selected == aboutIndex)
                        {
                            name = "About";
                            this.selected = 0;
                        }
                        else if (selected == soundIndex)
                        {
                            name = "Sound";
                            this.selected = aboutIndex;
                        }
                        else if (selected == languageIndex)
                        {
                            name = "Language";
                            this.selected = soundIndex;
                        }
                        else if (selected == moreGamesIndex)
                        {
                            name = "MoreGames";
                            this.selected = languageIndex;
                        }

                        Button button;
                        for (int i = 0; i < this.buttons.size(); ++i)
                        {
                            if ((button = (Button)this.buttons.elementAt(i)).name.compareTo(name) == 0)
                            {
                                button.toggled = true;
                            }
                            else
                            {
                                button.toggled = false;
                            }
                        }
                    }
                }
            }
            else
            {
                this.selectPressed = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void onCornerReleased(Point2 touches)
    {
        // The action runs only for one of the two select release values, and only if a matching
        // press armed selectPressed; activeButton is cleared either way.
        if ((InputFlags.releaseFlags == 4194304 || InputFlags.releaseFlags == 1048576) && this.selectPressed)
        {
            this.selectPressed = false;
            if (this.selected == 0)
            {
                openHelp();
            }
            else if (this.selected == this.aboutIndex)
            {
                openAbout();
            }
            else if (this.selected == this.soundIndex)
            {
                toggleSound();
            }
            else if (this.selected == this.languageIndex)
            {
                openLanguage();
            }
            else if (this.selected == this.moreGamesIndex)
            {
                openMoreGames();
            }
        }

        activeButton = null;
    }

    /**
     * After the base update, the entry whose index equals `selected` is toggled and every other
     * menu entry is cleared, and all five get the (255, 255, 26) label colour again.
     */
    public final void update(float deltaTime)
    {
        super.update(deltaTime);

        Button button;
        for (int i = 0; i < this.buttons.size(); ++i)
        {
            button = (Button)this.buttons.elementAt(i);

            if (button.name.compareTo("Help") == 0)
            {
                if (this.selected == 0)
                {
                    button.toggled = true;
                }
                else
                {
                    button.toggled = false;
                }

                button.label.red = 255;
                button.label.green = 255;
                button.label.blue = 26;
            }
            else if (button.name.compareTo("About") == 0)
            {
                if (this.selected == this.aboutIndex)
                {
                    button.toggled = true;
                }
                else
                {
                    button.toggled = false;
                }

                button.label.red = 255;
                button.label.green = 255;
                button.label.blue = 26;
            }
            else if (button.name.compareTo("Sound") == 0)
            {
                if (this.selected == this.soundIndex)
                {
                    button.toggled = true;
                }
                else
                {
                    button.toggled = false;
                }

                button.label.red = 255;
                button.label.green = 255;
                button.label.blue = 26;
            }
            else if (button.name.compareTo("Language") == 0)
            {
                if (this.selected == this.languageIndex)
                {
                    button.toggled = true;
                }
                else
                {
                    button.toggled = false;
                }

                button.label.red = 255;
                button.label.green = 255;
                button.label.blue = 26;
            }
            else if (button.name.compareTo("MoreGames") == 0)
            {
                if (this.selected == this.moreGamesIndex)
                {
                    button.toggled = true;
                }
                else
                {
                    button.toggled = false;
                }

                button.label.red = 255;
                button.label.green = 255;
                button.label.blue = 26;
            }
        }
    }
}
