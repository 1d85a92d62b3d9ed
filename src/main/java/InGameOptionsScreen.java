import javax.microedition.lcdui.Graphics;

/**
 * The in-game options menu.
 */
public final class InGameOptionsScreen extends UiPanel {
    /** The in-game options label. */
    private String label;

    /** The currently selected button. */
    private int selectedButton;

    /** The index of the Help button. */
    private final int H = 0;

    /** The index of the About button. */
    private final int A = 1;

    /** The index of the Sound button. */
    private final int S = 2;

    /** The index of the More Games button. */
    private final int MG = 3;

    /** Whether a touch event was started on a corner button. */
    private boolean cornerTouched = false;

    /**
     * Creates a new panel instance.
     */
    public InGameOptionsScreen() {
        // get the options label
        label = GameMidlet.texts[10]; // options

        // default the selected button to help
        selectedButton = H;
    }

    /**
     * {@inheritDoc}
     */
    public void onInputDone() {
        // Any button left in the PRESSED state becomes the selection. If several are pressed, the
        // last one in the button list wins. Buttons with other names leave the selection as it
        // was.
        Button b = null;
        // update button state
        for (int i = 0; i < buttons.size(); i++) {
            b = (Button) buttons.elementAt(i);
            // check if the button was released
            if (b.state == ButtonState.PRESSED) {
                // mark the index of the button that was pressed as the selected
                // button
                if (b.name.compareTo("Help") == 0) {
                    selectedButton = H;
                } else if (b.name.compareTo("About") == 0) {
                    selectedButton = A;
                } else if (b.name.compareTo("Sound") == 0) {
                    selectedButton = S;
                } else if (b.name.compareTo("MoreGames") == 0) {
                    selectedButton = MG;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onEnter() {
        // Resets the four option buttons on entry. The More Games button is first hidden or
        // relabelled, then gets the same reset as the others.
        Button b = null;
        // update the state of the buttons
        for (int i = 0; i < buttons.size(); i++) {
            // get the button
            b = (Button) buttons.elementAt(i);

            // check if this is the help, about or sound button
            if (b.name.compareTo("Help") == 0 || b.name.compareTo("About") == 0
                            || b.name.compareTo("Sound") == 0) {

                // nothing
            }
            // check if this is the more games button
            else if (b.name.compareTo("MoreGames") == 0) {
                // check if more games should be visible
                if (!GameMidlet.menuOnBuy) {
                    // Without menuOnBuy the button is hidden and marked pressed. render repeats
                    // both settings every frame, so they hold for as long as menuOnBuy is false.
                    b.hidden = true;
                    b.pressed = true;
                } else {
                    // The demo label takes precedence. In the full game the label changes only
                    // when labelMatched is set; otherwise the current label is kept.
                    if (GameMidlet.demo) {
                        b.setLabel(GameMidlet.texts[80]);
                    } else {
                        // change the menu option text
                        if (GameMidlet.labelMatched) {
                            b.setLabel(GameMidlet.texts[85]);
                        }
                    }
                }
            } else {
                // Buttons with any other name skip the reset below and keep their own toggle,
                // colour and offset.
                continue;
            }

            // reset the current color scheme
            b.toggled = false;
            // 255, 255, 26 is the label colour that update and render also apply to these buttons.
            // Change all three places together, or the new value is overwritten on the next frame.
            b.label.red = 255;
            b.label.green = 255;
            b.label.blue = 26;
            // render sets this same offset on all four buttons every frame.
            b.offsetY = -0.01f;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void update(float elapsedTime) {
        // The base update runs first, so the loop below overrides whatever it sets on the toggle
        // and colour fields.
        super.update(elapsedTime);

        // update the state of the buttons
        for (int i = 0; i < buttons.size(); i++) {
            // Every frame exactly the button matching selectedButton is toggled and the other
            // three are cleared. Any toggle set elsewhere lasts only until the next update.
            Button b = (Button) buttons.elementAt(i);

            // check if this is the help button
            if (b.name.compareTo("Help") == 0) {
                // check if the help option is selected
                if (selectedButton == H) {
                    // mark the button as toggled
                    b.toggled = true;
                } else {
                    b.toggled = false;
                }

                // set the label color
                b.label.red = 255;
                b.label.green = 255;
                b.label.blue = 26;
            }
            // check if this is the about button
            else if (b.name.compareTo("About") == 0) {
                // check if the about option is selected
                if (selectedButton == A) {
                    // mark the button as toggled
                    b.toggled = true;
                } else {
                    b.toggled = false;
                }

                // set the label color
                b.label.red = 255;
                b.label.green = 255;
                b.label.blue = 26;
            }
            // check if this is the sound button
            else if (b.name.compareTo("Sound") == 0) {
                // check if the sound option is selected
                if (selectedButton == S) {
                    // mark the button as toggled
                    b.toggled = true;
                } else {
                    b.toggled = false;
                }

                // set the label color
                b.label.red = 255;
                b.label.green = 255;
                b.label.blue = 26;
            }
            // check if this is the more games button
            else if (b.name.compareTo("MoreGames") == 0) {
                // check if the more games option is selected
                if (selectedButton == MG) {
                    // mark the button as toggled
                    b.toggled = true;
                } else {
                    b.toggled = false;
                }

                // set the label color
                b.label.red = 255;
                b.label.green = 255;
                b.label.blue = 26;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void render(Graphics g, float elapsedTime) {
        // The Sound label follows Screen.soundEnabled here, so a change to that static flag shows
        // at the next draw without a separate refresh.
        Button b = null;

        // update the sound state
        for (int i = 0; i < buttons.size(); i++) {
            // check if this is the sound button
            b = (Button) buttons.elementAt(i);
            if (b.name.compareTo("Sound") == 0) {
                // check if sound is enabled
                if (Screen.soundEnabled) {
                    // This is a reference comparison against the same texts entry. Once assigned,
                    // the label and its size are left alone until the flag flips or texts holds a
                    // different String object.
                    if (b.label.text != GameMidlet.texts[64]) {
                        b.label.text = GameMidlet.texts[64];
                        if (b.toggleImage != null) {
                            // The label width is the toggle image width less 15 on each side; a
                            // 200-pixel-wide image gives a 170-pixel label. Resizing is skipped
                            // when there is no toggle image.
                            b.label.setSize(b.toggleImage.getWidth()
                                            - 15 - 15,
                                            b.toggleImage.getHeight());
                        }
                    }
                } else {
                    if (b.label.text != GameMidlet.texts[65]) {
                        b.label.text = GameMidlet.texts[65];
                        if (b.toggleImage != null) {
                            b.label.setSize(b.toggleImage.getWidth()
                                            - 15 - 15,
                                            b.toggleImage.getHeight());
                        }
                    }
                }

                // Only the first button named Sound is updated.
                break;
            }
        }

        // update all buttons
        for (int i = 0; i < buttons.size(); i++) {
            // get the button
            b = (Button) buttons.elementAt(i);

            // check if this is the help button
            if (b.name.compareTo("Help") == 0) {
                // make the background clear
                b.offsetY = -0.01f;
            }
            // check if this is the about button
            else if (b.name.compareTo("About") == 0) {
                // make the background clear
                b.offsetY = -0.01f;
            }
            // check if this is the sound button
            else if (b.name.compareTo("Sound") == 0) {
                // make the background clear
                b.offsetY = -0.01f;
            }
            // check if this is the more games button
            else if (b.name.compareTo("MoreGames") == 0) {
                // make the background clear
                b.offsetY = -0.01f;

                // This is reapplied every frame while menuOnBuy is false, matching onEnter.
                if (!GameMidlet.menuOnBuy) {
                    b.hidden = true;
                    b.pressed = true;
                }

                // more games is available
                else {
                    // mark the label color as yellow
                    b.label.red = 255;
                    b.label.green = 255;
                    b.label.blue = 26;
                }
            }
        }

        // render the buttons
        super.render(g, elapsedTime);

        // check if the soft label is valid
        if (view.softLeftImage != null) {
            // draw the soft label
            g.drawImage(view.softLeftImage, view.leftButtonPos.x,
                            view.leftButtonPos.y, Graphics.HCENTER
                                            | Graphics.VCENTER);
        }

        // check if the soft label is valid
        if (view.softRightImage != null) {
            // draw the soft label
            g.drawImage(view.softRightImage, view.rightButtonPos.x,
                            view.rightButtonPos.y, Graphics.HCENTER
                                            | Graphics.VCENTER);
        }

        // draw the in-game options title
        GameLevel.font.drawText(g, label,
                        (360 - GameLevel.font.measureText(label))
                                        >> 1, 20);
    }

    /**
     * Handles an action sent by a button of the layout.
     * 
     * @param button
     *            the button that sent the action
     * @param point
     *            the point at which the event occurred
     */
    public void onButtonReleased(Button button, Point2 point) {
        // only handle actions of touches on the screen
        if (button != null && point.x > -1 && point.y > -1) {
            // Only points with both coordinates at 0 or above reach here. Key events arrive with a
            // negative coordinate and are routed to onCornerPressed and onCornerReleased instead.
            String action = button.releaseSelector;

            // Actions are matched by the exact release selector string; any other selector is
            // ignored.
            if (action.compareTo("onButtonReleaseX:withTouches:withEvent:") == 0) {
                returnToTitle();
            } else if (action.compareTo("onButtonPressHelp:withTouches:withEvent:") == 0) {
                openHelp();
            } else if (action.compareTo("onButtonPressSound:withTouches:withEvent:") == 0) {
                toggleSound();
            } else if (action.compareTo("onButtonPressAbout:withTouches:withEvent:") == 0) {
                openAbout();
            } else if (action.compareTo("onButtonPressMG:withTouches:withEvent:") == 0) {
                openMoreGames();
            }
        }
    }

    /**
     * Opens the help screen.
     */
    private void openHelp() {
        // display the help screen
        listener.showScreen(ScreenManager2.helpId);
    }

    /**
     * Toggles the sound state.
     */
    private static void toggleSound() {
        // check if sound is playing
        if (Screen.soundEnabled) {
            // stop the sound
            GameConfig.screen.stop();

            // mark sound as off
            Screen.soundEnabled = false;
            // 2 is stored when sound is turned off. The music is stopped before the flag is
            // cleared.
            SaveData.setOption(2);
        } else {
            // 1 is stored when sound is turned on. The flag is set before play(0) starts the
            // music.
            SaveData.setOption(1);

            // mark sound as on
            Screen.soundEnabled = true;

            // start the music
            GameConfig.screen.play(0);
        }
    }

    /**
     * Opens the about screen.
     */
    private void openAbout() {
        // display the about screen
        listener.showScreen(ScreenManager2.creditsId);
    }

    /**
     * Opens the More Games screen.
     */
    private void openMoreGames() {
        /*
         * The demo goes to the confirm demo screen, the full game to the more
         * games confirmation
         */
        if (GameMidlet.demo) {
            // display the screen
            UiPanel screen =
                            listener.showScreen(ScreenManager2.confirmDemoId);

            // check if the screen could be initialized
            if (screen != null) {
                // reset the screen's buttons
                screen.onEnter();
            }
        } else {
            // move on to the confirm more games screen
            UiPanel screen =
                            listener.showScreen(
                                            ScreenManager2.confirmMoreGamesId);

            // check if the screen could be initialized
            if (screen != null) {
                // reset the screen's buttons
                screen.onEnter();
            }
        }
    }

    /**
     * Returns to the title screen.
     */
    private void returnToTitle() {
        // return to the title screen
        listener.showScreen(ScreenManager2.titleScreenId);
    }

    /**
     * {@inheritDoc}
     */
    public void onCornerPressed(Point2 point) {
        // Any exception in key handling is printed and swallowed, leaving the selection as far as
        // it got.
        try {
            // make a point for the touch being pressed
            Vector2 p = new Vector2(point.x, point.y);

            // no button is hit
            hitButton = null;

            // find the percentage offset
            p.x /= (float) view.getWidth();
            p.y /= (float) view.getHeight();

            // no active button
            activeButton = null;

            // check if the user is holding a select key
            if (InputFlags.pressFlags == 4194304
                            || InputFlags.pressFlags == 1048576) {
                // pressFlags is compared for equality, so these values match only when no other
                // flag is set at the same time. A select press only arms cornerTouched; the action
                // runs on release. A release without a matching press on this screen does nothing.
                cornerTouched = true;
            }
            // check for a back key
            else if (InputFlags.pressFlags == 2097152
                            || InputFlags.pressFlags == 32768) {
                // Back leaves at once on the press, not on the release.
                returnToTitle();
            }
            // user steps forward through the menu items
            else if (InputFlags.pressFlags == 131072) {
                // name of the button
                String buttonName = "";

                // check if this is the help option
                if (selectedButton == H) {
                    // the help button is the current one
                    buttonName = "Help";

                    // the about button will be the selected item
                    selectedButton = A;
                }
                // check if this is the about option
                else if (selectedButton == A) {
                    // the about button is the current one
                    buttonName = "About";

                    // the sound option will be the selected item
                    selectedButton = S;
                }
                // check if this is the sound option
                else if (selectedButton == S) {
                    // the sound button is the current one
                    buttonName = "Sound";

                    // check if the more games option is valid
                    if (!GameMidlet.menuOnBuy) {
                        // the help option will be the selected item
                        selectedButton = H;
                    } else {
                        // the more games option will be the selected item
                        selectedButton = MG;
                    }
                }
                // check if this is the more games option
                else if (selectedButton == MG) {
                    // the more games button is the current one
                    buttonName = "MoreGames";

                    // the help option will be the selected item
                    selectedButton = H;
                }

                // update the toggle state of the buttons
                for (int i = 0; i < buttons.size(); i++) {
                    // Forward order is Help, About, Sound, More Games, then back to Help; More
                    // Games is skipped when menuOnBuy is false. buttonName holds the option
                    // selected before the step, so this toggles the old button. update toggles the
                    // new selection on its next pass.
                    Button b = (Button) buttons.elementAt(i);

                    // check if this is the named button
                    if (b.name.compareTo(buttonName) == 0) {
                        // mark the button as active
                        b.toggled = true;
                    } else {
                        b.toggled = false;
                    }
                }
            }
            // user steps backward through the menu items
            else if (InputFlags.pressFlags == 65536) {
                // name of the button
                String buttonName = "";

                // check if this is the help option
                if (selectedButton == H) {
                    // the help button is the current one
                    buttonName = "Help";

                    // check if the more games option is valid
                    if (!GameMidlet.menuOnBuy) {
                        // the sound button will be the selected item
                        selectedButton = S;
                    } else {
                        // the more games button
                        selectedButton = MG;
                    }
                }
                // check if this is the about option
                else if (selectedButton == A) {
                    // the about button is the current one
                    buttonName = "About";

                    // the help option will be the selected item
                    selectedButton = H;
                }
                // check if this is the sound option
                else if (selectedButton == S) {
                    // the sound button is the current one
                    buttonName = "Sound";

                    // the about option will be the selected item
                    selectedButton = A;
                }
                // check if this is the more games option
                else if (selectedButton == MG) {
                    // the more games button is the current one
                    buttonName = "MoreGames";

                    // the sound option will be the selected item
                    selectedButton = S;
                }

                // update the toggle state of the buttons
                for (int i = 0; i < buttons.size(); i++) {
                    // Backward order is the reverse: Help goes to More Games, or to Sound when
                    // menuOnBuy is false. As above, the button toggled here is the one selected
                    // before the step.
                    Button b = (Button) buttons.elementAt(i);

                    // check if this is the named button
                    if (b.name.compareTo(buttonName) == 0) {
                        // mark the button as active
                        b.toggled = true;
                    } else {
                        b.toggled = false;
                    }
                }
            }
        } catch (final Exception e) {
            // print the error stack trace
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onCornerReleased(Point2 point) {
        // check if a select key was released
        if (InputFlags.releaseFlags == 4194304
                        || InputFlags.releaseFlags == 1048576) {
            // check if the corner was touched
            if (cornerTouched) {
                // reset the corner touched flag
                cornerTouched = false;

                // check if the help option is selected
                if (selectedButton == H) {
                    // open the help screen
                    openHelp();
                }
                // check if the credits option is selected
                else if (selectedButton == A) {
                    // open the credits screen
                    openAbout();
                }
                // check if the sound option is selected
                else if (selectedButton == S) {
                    // toggle the sound state
                    toggleSound();
                }
                // check if the more games option is selected
                else if (selectedButton == MG) {
                    // open the more games screen
                    openMoreGames();
                }
            }
        }

        // there is no active button
        activeButton = null;
    }
}
