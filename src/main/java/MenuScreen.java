/*
 * Shows a two-choice screen with a title, wrapped body text and Back and Forward buttons.
 * selectedIndex holds the choice, 0 for Forward and 1 for Back, and updateFocus and update copy it
 * onto the buttons' toggled flags, while onInputDone copies toggles back. Key presses in
 * onCornerPressed move or confirm the choice, and releasing a touched button confirms directly.
 * Confirming asks the listener for the next or previous screen and calls its onEnter.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class MenuScreen extends UiPanel {
    private String title = GameMidlet.texts[9];
    private Button forwardItem;
    private Button backItem;
    /**
     * Starts on Back.
     */
    private int selectedIndex = 1;
    private Vector lines;
    private Font font = null;
    private int flag = 0;
    private int baseIndex = 1;
    /**
     * Gives a limit of 2, so key navigation cycles between indexes 0 and 1.
     */
    private int indexLimit = this.baseIndex + 1;

    public final void onEnter() {
        // Font and wrapped text are built on first entry only; the buttons are looked up again
        // each time.
        if (this.font == null) {
            this.font = Font.getFont(64, 0, 8);
            this.lines = GameMidlet.wrapText(GameMidlet.texts[51], this.font, GameConfig.alpha);
        }

        for (int i = 0; i < this.buttons.size(); ++i) {
            Button button;
            // Buttons are found by name, so a panel without a "Forward" or "Back" button leaves
            // that field null and the null checks below skip it.
            if ((button = (Button) this.buttons.elementAt(i)).name.compareTo("Forward") == 0) {
                this.forwardItem = button;
                this.forwardItem.label.red = 255;
                this.forwardItem.label.green = 255;
                this.forwardItem.label.blue = 26;
                this.forwardItem.offsetY = -0.01F;
            } else if (button.name.compareTo("Back") == 0) {
                this.backItem = button;
                this.backItem.label.red = 255;
                this.backItem.label.green = 255;
                this.backItem.label.blue = 26;
                this.backItem.offsetY = -0.01F;
            }
        }

        this.updateFocus();
    }

    private void updateFocus() {
        // Index 1 highlights Back; every other value highlights Forward.
        switch (this.selectedIndex) {
            case 1:
                if (this.backItem != null) {
                    this.backItem.toggled = true;
                }

                if (this.forwardItem != null) {
                    this.forwardItem.toggled = false;
                }
                break;
            default:
                if (this.backItem != null) {
                    this.backItem.toggled = false;
                }

                if (this.forwardItem != null) {
                    this.forwardItem.toggled = true;
                }
        }

    }

    public final void onInputDone() {
        if (this.forwardItem != null && this.forwardItem.toggled) {
            this.selectedIndex = 0;
        }

        // Checked after Forward, so if both buttons are toggled Back wins.
        if (this.backItem != null && this.backItem.toggled) {
            this.selectedIndex = 1;
        }

    }

    public final void onButtonReleased(Button button, Point2 point) {
        // Only a release at non-negative coordinates counts; any button other than Forward, Back
        // included, goes back.
        if (point.x > -1 && point.y > -1) {
            if (button == this.forwardItem) {
                this.openNext();
                return;
            }

            this.openPrevious();
        }

    }

    private void openPrevious() {
        try {
            // Exceptions from switching screens are printed and leave this screen in place.
            this.listener.showScreen(ScreenManager2.newOrResumeGameId).onEnter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openNext() {
        try {
            UiPanel panel;
            if ((panel = this.listener.showScreen(ScreenManager2.mapSelectionId)) != null) {
                panel.onEnter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void render(Graphics g, float delta) {
        super.render(g, delta);
        g.drawImage(this.view.softLeftImage, this.view.leftButtonPos.x, this.view.leftButtonPos.y, 3);
        g.drawImage(this.view.softRightImage, this.view.rightButtonPos.x, this.view.rightButtonPos.y, 3);
        // Subtraction binds before the shift, so a title 200 wide starts at (360 - 200) / 2 = 80.
        GameLevel.font.drawText(g, this.title, 360 - GameLevel.font.measureText(this.title) >> 1, 20);
        g.setFont(this.font);
        g.setColor(255, 200, 36);
        int y = 75;
        if (this.lines == null) {
            return;
        }

        for (int i = 0; i < this.lines.size(); ++i) {
            // Anchor 17 centers each line horizontally on x = 180 with its top at y, and lines
            // step down by the font height plus one pixel.
            g.drawString((String) this.lines.elementAt(i), 180, y, 17);
            y += this.font.getHeight() + 1;
        }

    }

    public final void onCornerPressed(Point2 point) {
        try {
            // Clears touch tracking so a key press does not also complete a pending touch.
            this.hitButton = null;
            this.activeButton = null;
            // Two flag values confirm the current choice, two others always go back, and one more
            // value each moves the selection up or down.
            if (InputFlags.pressFlags == 1048576 || InputFlags.pressFlags == 4194304) {
                if (this.selectedIndex == 0) {
                    this.openNext();
                } else {
                    this.openPrevious();
                }

                return;
            }

            if (InputFlags.pressFlags != 2097152 && InputFlags.pressFlags != 32768) {
                if (InputFlags.pressFlags == 131072) {
                    ++this.selectedIndex;
                    // Wraps around, e.g. 1 + 1 = 2 reaches the limit and becomes 0.
                    if (this.selectedIndex >= this.indexLimit) {
                        this.selectedIndex = 0;
                    }

                    this.updateFocus();
                    return;
                }

                if (InputFlags.pressFlags == 65536) {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.indexLimit - 1;
                    }

                    this.updateFocus();
                }
                return;
            }

            this.openPrevious();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void onCornerReleased(Point2 point) {
    }

    public final void update(float delta) {
        // Runs every frame and forces the toggles to match selectedIndex, overriding any other
        // change made to them.
        if (this.forwardItem != null) {
            this.forwardItem.toggled = this.selectedIndex == 0;
        }

        if (this.backItem != null) {
            this.backItem.toggled = this.selectedIndex == 1;
        }

    }
}
