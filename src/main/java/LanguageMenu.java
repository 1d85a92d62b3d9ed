/*
 * Lets the player pick one of five languages from touch buttons or from select, back and
 * left/right key flags. Whichever path is used, a pick that differs from GameMidlet.languageIndex
 * stores the new index and sets TextLoader.loadState to 2. selectedIndex holds the highlighted
 * entry: onEnter takes it from the current language, key rotation moves it, and update redraws the
 * button toggles from it on every frame. While MainMenuScreen2.languageSwitched is set, back does
 * nothing, the left soft icon is hidden, and choosing English clears the flag instead of changing
 * the language.
 */
import javax.microedition.lcdui.Graphics;

public final class LanguageMenu extends UiPanel
{
    private String label;
    /**
     * These are fixed positions in languageNames and the values written to
     * GameMidlet.languageIndex; spanishIndex also bounds the highlight when it wraps.
     */
    private int selectedIndex, englishIndex, frenchIndex, italianIndex, germanIndex, spanishIndex;
    /**
     * Buttons are matched to languages by exact name, so a button counts as a language button only
     * if its name is one of these strings.
     */
    private static String[] languageNames = {"English", "French", "Italian", "German", "Spanish"};
    /**
     * Set by a select press in onCornerPressed and consumed by the matching release in
     * onCornerReleased, so the language changes on release.
     */
    private boolean selectPressed;

    public LanguageMenu() {
        label = GameMidlet.texts[41];
        selectedIndex = 0;
        englishIndex = 0;
        frenchIndex = 1;
        italianIndex = 2;
        germanIndex = 3;
        spanishIndex = 4;
        selectPressed = false;
    } 
    
  
    public final void onButtonReleased(Button button, Point2 touch)
    {
        // Ignores releases that hit no button or that carry a negative coordinate.
        if(button == null || touch.x <= -1 || touch.y <= -1)
			return;
        
		String selector = button.releaseSelector;
		// Dispatches on the button's release selector string; a selector that matches none of the
		// branches does nothing.
		if (selector.compareTo("onButtonReleaseX:withTouches:withEvent:") == 0) {
			returnToMenu();
		} else 
			if (selector.compareTo("onButtonPressEnglish:withTouches:withEvent:") == 0) {
				this.selectEnglish();
			} else 
				if (selector.compareTo("onButtonPressFrench:withTouches:withEvent:") == 0) {
					// Text reload is requested only when the language really changes; picking the
					// active language does nothing.
					if (GameMidlet.languageIndex != this.frenchIndex) {
						GameMidlet.languageIndex = this.frenchIndex;
						TextLoader.loadState = 2;
					}
				} else 
					if (selector.compareTo("onButtonPressItalian:withTouches:withEvent:") == 0) {
						if (GameMidlet.languageIndex != this.italianIndex) {
							GameMidlet.languageIndex = this.italianIndex;
							TextLoader.loadState = 2;
						}
					} else 
						if (selector.compareTo("onButtonPressGerman:withTouches:withEvent:") == 0) {
							if (GameMidlet.languageIndex != this.germanIndex) {
								GameMidlet.languageIndex = this.germanIndex;
								TextLoader.loadState = 2;
							}
						} else 
							if (selector.compareTo("onButtonPressSpanish:withTouches:withEvent:") == 0) {
								if (GameMidlet.languageIndex != this.spanishIndex) {
									GameMidlet.languageIndex = this.spanishIndex;
									TextLoader.loadState = 2;
								}
							}
    }
    /**
     * While the switch flag is set, English only clears the flag and leaves the language index
     * unchanged; otherwise it works like the other languages.
     */
    private void selectEnglish() {
        if (MainMenuScreen2.languageSwitched) {
            MainMenuScreen2.languageSwitched = false;
        }
        else if (GameMidlet.languageIndex != englishIndex) {
            GameMidlet.languageIndex = englishIndex;
            TextLoader.loadState = 2;
        }
    }
    
    private void returnToMenu() {
        	// Back is ignored while a language switch is pending.
        	if (MainMenuScreen2.languageSwitched) {
                return;
            }
            super.listener.showScreen(ScreenManager2.inGameOptionsId);
    }
    
    public final void onEnter()
    {
        Button button;
        int i = 0;

        do
        {
            if( i >= buttons.size() )
                break;
            button = (Button)buttons.elementAt(i);
            // The X button is skipped; every other button is untoggled, recoloured and offset, and
            // only the one naming the current language is toggled and becomes the highlight.
            if( button.name.compareTo("X") != 0 )
            {
                button.toggled = false;
                if( button.name.compareTo(languageNames[ GameMidlet.languageIndex ]) == 0 )
                {
                    selectedIndex = GameMidlet.languageIndex;
                    button.toggled = true;
                }
                button.label.red = 255;
                button.label.green = 255;
                button.label.blue = 26;
                button.offsetY = -0.01F;
            }
            i++;
        } while(true);
    }

    public final void onInputDone()
    {
        int i = 0;
        Button button;
        do
        {
            if( i >= super.buttons.size() )
                break;
            button = (Button)super.buttons.elementAt(i);
            // If several language buttons are toggled, the last one in the list sets
            // selectedIndex; if none is toggled, it stays unchanged.
            if( button.toggled )
            {
                int j = 0;
                do
                {
                    if( j >= languageNames.length )
                        break;
                    if( button.name.compareTo(languageNames[j]) == 0 )
                    {
                        selectedIndex = j;
                        break;
                    }
                    j++;
                } while(true);
            }
            i++;
        } while(true);
    }

    public final void render(Graphics graphics, float delta)
    {
        super.render(graphics, delta);
        if (view.softLeftImage != null && !MainMenuScreen2.languageSwitched) {
            graphics.drawImage(view.softLeftImage, view.leftButtonPos.x, view.leftButtonPos.y, 3);
        }

        if (view.softRightImage != null) {
            // The right soft icon shows only when the highlight differs from the active language
            // or a switch is pending.
            if (GameMidlet.languageIndex != selectedIndex || MainMenuScreen2.languageSwitched) {
                graphics.drawImage(view.softRightImage, view.rightButtonPos.x, view.rightButtonPos.y, 3);
            }
        }

        // The shift binds after the subtraction, so a 100-pixel label starts at (360 - 100) / 2 =
        // 130 and is centred on the 360-wide screen.
        GameLevel.font.drawText(graphics, label, 360 - GameLevel.font.measureText(label) >> 1, 20);
    }

    public final void onCornerPressed(Point2 touch)
    {
        try {
            Point point = new Point(touch.x, touch.y);
        	hitButton = null;
            point.x /= view.getWidth();
            point.y /= view.getHeight();
            activeButton = null;
            // Select is not applied here; it is only recorded and carried out on release.
            if (InputFlags.pressFlags == 4194304 || InputFlags.pressFlags == 1048576) {
                selectPressed = true; //delaying action
                return;
            }
            if (InputFlags.pressFlags == 2097152 || InputFlags.pressFlags == 32768) {
                returnToMenu();
                return;
            }
            if (InputFlags.pressFlags == 131072) { //rotate right
                // Wraps past the end: one step right from Spanish (4) gives English (0).
                if (++selectedIndex > spanishIndex) {
                    selectedIndex = 0;
                }
                for (int i = 0; i < buttons.size(); ++i) {
                    Button button = (Button)buttons.elementAt(i);
                    if (button.name.compareTo(languageNames[selectedIndex]) == 0) {
                        button.toggled = true;
                    }
                    else {
                        button.toggled = false;
                    }
                }
                return;
            }
            if (InputFlags.pressFlags == 65536) { //rotate left
                // One step left from English (0) wraps to Spanish (4).
                if (--selectedIndex < 0) {
                    selectedIndex = spanishIndex;
                }
                for (int i = 0; i < buttons.size(); ++i) {
                    Button button = (Button)buttons.elementAt(i);
                    if (button.name.compareTo(languageNames[selectedIndex]) == 0) {
                        button.toggled = true;
                    }
                    else {
                        button.toggled = false;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    
    }
    
    public final void onCornerReleased(Point2 touch)
    {
        // Acts only when a select release follows a recorded select press; the flag is cleared
        // first, so each press applies once.
        if ((InputFlags.releaseFlags == 4194304 || InputFlags.releaseFlags == 1048576) && selectPressed) {
        	selectPressed = false;
            // English goes through selectEnglish, so confirming it also ends a pending switch.
            if (selectedIndex == 0) {
                selectEnglish();
            }
            else if (selectedIndex > 0 && selectedIndex <= spanishIndex && GameMidlet.languageIndex != selectedIndex) {
                GameMidlet.languageIndex = selectedIndex;
                TextLoader.loadState = 2;
            }
        }
        // activeButton is cleared on every release, whatever the key.
        activeButton = null;
    }
    
    public final void update(float delta)
    {
        super.update(delta);
        
        // Rebuilds the toggled state of each language button from selectedIndex, so a highlight
        // moved by the keys stays; buttons with other names, such as X, are not touched.
        for (int i = 0; i < super.buttons.size(); i++) {
            Button button = (Button)super.buttons.elementAt(i);
            for (int j = 0; j < languageNames.length; j++) {
                if (button.name.compareTo(languageNames[j]) == 0) {
                    if (selectedIndex == j) {
                        button.toggled = true;
                    }
                    else {
                        button.toggled = false;
                    }
                }
            }
        }
    }
}
