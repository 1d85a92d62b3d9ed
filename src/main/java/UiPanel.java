/*
 * Builds a touch screen panel from a layout resource and then draws it and routes pointer input to
 * it. loadLayout walks the resource with a pull parser: the root element's attributes give the
 * panel's size, background and mode, a "Buttons" section fills the buttons vector and an
 * "Overlays" section fills the overlays vector. The render and update methods then work over those
 * vectors on a 360 by 640 canvas. Pointer events are normalised against the view size and
 * hit-tested against each button's centre and half-extents; a touch that hits no button is tested
 * against two soft-key corner regions instead. A press records hitButton, and later drag and
 * release events read it; the empty hook methods are where reactions to these events go.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiPanel {
   /**
    * Nested buttons are stored before the button that encloses them, so the enclosing button is
    * drawn after them and loses hit tests to them where they overlap.
    */
   Vector buttons;
   Vector overlays;
   /**
    * Supplies the pixel size used to normalise touches, the soft-key positions and image, and the
    * shared menu background; init must set it before loadLayout runs.
    */
   MainMenuScreen2 view = null;
   /**
    * The button the finger is currently holding; it is cleared when the finger drags off it and on
    * every release.
    */
   Button activeButton = null;
   ScreenManager2 listener = null;
   Image background = null;
   /**
    * Set only when the root element has a "type" attribute; otherwise it stays null, which render
    * treats like any mode other than THIRD and so still draws the background.
    */
   Variant layoutMode;
   /**
    * Half of the parsed size is taken twice, so this ends at a quarter of the layout's value, for
    * example 0.8 becomes 0.2.
    */
   private float width;
   private float height;
   /**
    * Scratch bounds of the last button tested: a press writes them for every button in turn, a
    * drag writes them for activeButton.
    */
   float minX = 0.0F;
   float maxX = 0.0F;
   float minY = 0.0F;
   float maxY = 0.0F;
   /**
    * The button chosen by the latest press; it is not cleared on release, and a drag can
    * reactivate only this button.
    */
   Button hitButton;

   public UiPanel() {
      this.buttons = new Vector();
      this.overlays = new Vector();
   }

   /**
    * The view and listener are stored before loading because parsing builds buttons against the
    * view and may reuse its menu background; any failure is printed and leaves the panel partly
    * built.
    */
   public void init(String path, MainMenuScreen2 view, ScreenManager2 listener, String screenName) {
      try {
         this.view = view;
         this.listener = listener;
         this.loadLayout(path);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Every parse or image failure is printed and skipped, so the method returns true even when
    * nothing loaded, and anything parsed before a failure is kept.
    */
   private boolean loadLayout(String path) {
      InputStream stream = this.getClass().getResourceAsStream(path);
      Element parser = new Element();

      try {
         parser.setInput(stream, null);
      } catch (PositionalException e) {
         e.printStackTrace();
      }

      // Defaults used when the root gives no size: 1.0 ends up as 0.25 after the two halvings
      // below.
      this.width = 1.0F;
      this.height = 1.0F;
      String imagePath = null;
      String rootName = null;
      StringBuffer buffer = new StringBuffer();

      // The attributes of the root element describe the panel itself
      try {
         // The first event read is taken as the root element, and its name is kept so the section
         // loop below knows where to stop.
         parser.next();
         rootName = parser.getName();

         for(int i = 0; i < parser.getAttributeCount(); ++i) {
            String attributeName = parser.getAttributeName(i);
            if (attributeName.compareTo("image") == 0) {
               String value = parser.getAttributeValue(i);
               // The shared buffer is emptied after each use so the next path starts fresh; an
               // image value of "Menu.png" gives "/UserInterface/Menu.png".
               buffer.append("/UserInterface/");
               buffer.append(value);
               imagePath = buffer.toString();
               buffer.delete(0, buffer.length());
            } else if (attributeName.compareTo("centerx") == 0) {
               Float.parseFloat(parser.getAttributeValue(i));
            } else if (attributeName.compareTo("centery") == 0) {
               Float.parseFloat(parser.getAttributeValue(i));
            } else if (attributeName.compareTo("width") == 0) {
               this.width = Float.parseFloat(parser.getAttributeValue(i));
            } else if (attributeName.compareTo("height") == 0) {
               this.height = Float.parseFloat(parser.getAttributeValue(i));
            } else if (attributeName.compareTo("orientation") == 0) {
               // orientation is not used
            } else if (attributeName.compareTo("type") == 0) {
               String value = parser.getAttributeValue(i);
               if (value.compareTo("popup") == 0) {
                  // A "popup" type maps to SECOND, "overlay" to THIRD and any other value to
                  // FIRST.
                  this.layoutMode = Variant.SECOND;
               } else if (value.compareTo("overlay") == 0) {
                  this.layoutMode = Variant.THIRD;
               } else {
                  this.layoutMode = Variant.FIRST;
               }
            }
         }
      } catch (PositionalException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // First halving, turning a full size into a half-size; the second halving follows after
      // loading.
      this.width *= 0.5F;
      this.height *= 0.5F;

      try {
         // Visits each section under the root and stops when the parser reports the root's name
         // again or an event of type 3.
         for(parser.next(); rootName.compareTo(parser.getName()) != 0 && parser.getEventType() != 3; parser.next()) {
            String sectionName = parser.getName();
            if (sectionName.compareTo("Buttons") == 0) {
               // The section's depth marks where it ends: inner loops keep reading only while the
               // parser is deeper than this.
               int sectionDepth = parser.getDepth();

               for(parser.next(); parser.getDepth() > sectionDepth; parser.next()) {
                  int buttonDepth = parser.getDepth();
                  // Each element directly inside the section becomes a top-level button with no
                  // parent.
                  Button button = new Button(this.view, parser, null);

                  // Every event of type 2 nested under the top-level button becomes a child button
                  // linked to it, however deep it sits.
                  for(parser.next(); parser.getDepth() > buttonDepth; parser.next()) {
                     if (parser.getEventType() == 2) {
                        Button child = new Button(this.view, parser, button);
                        this.buttons.addElement(child);
                     }
                  }

                  // The parent is added only after all its children, which gives the
                  // children-first order the hit test and drawing rely on.
                  this.buttons.addElement(button);
               }
            } else if (sectionName.compareTo("Overlays") == 0) {
               int sectionDepth = parser.getDepth();

               for(parser.next(); parser.getDepth() > sectionDepth; parser.next()) {
                  if (parser.getEventType() == 2) {
                     // Each overlay starts white, zero-sized and visible, so any attribute the
                     // element leaves out keeps these values.
                     Thumbnail overlay = new Thumbnail();
                     Color color = new Color();
                     color.setRed(255);
                     color.setGreen(255);
                     color.setBlue(255);
                     overlay.color = color;
                     overlay.width = 0.0F;
                     overlay.height = 0.0F;
                     overlay.name = parser.getName();
                     overlay.hidden = false;
                     String overlayImagePath = null;

                     for(int i = 0; i < parser.getAttributeCount(); ++i) {
                        String attributeName = parser.getAttributeName(i);
                        if (attributeName.compareTo("image") == 0) {
                           buffer.append("/UserInterface/");
                           buffer.append(parser.getAttributeValue(i));
                           overlayImagePath = buffer.toString();
                           buffer.delete(0, buffer.length());
                        } else if (attributeName.compareTo("centerx") == 0) {
                           overlay.centerX = Float.parseFloat(parser.getAttributeValue(i));
                        } else if (attributeName.compareTo("centery") == 0) {
                           overlay.centerY = Float.parseFloat(parser.getAttributeValue(i));
                        } else if (attributeName.compareTo("width") == 0) {
                           overlay.width = Float.parseFloat(parser.getAttributeValue(i));
                        } else if (attributeName.compareTo("height") == 0) {
                           overlay.height = Float.parseFloat(parser.getAttributeValue(i));
                        } else if (attributeName.compareTo("isHidden") == 0) {
                           String value = parser.getAttributeValue(i);
                           if (value.compareTo("yes") == 0) {
                              overlay.hidden = true;
                           } else {
                              overlay.hidden = false;
                           }
                        }
                     }

                     if (overlayImagePath != null) {
                        try {
                           overlay.image = Image.createImage(overlayImagePath);
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }

                     // A size at or below 0.001 in either dimension zeroes both, for example width
                     // 0.5 with height 0.0005 becomes 0 by 0.
                     if (overlay.width <= 0.001F || overlay.height <= 0.001F) {
                        overlay.width = 0.0F;
                        overlay.height = 0.0F;
                     }

                     // Stored as half-extents: width 0.4 and height 0.2 become 0.2 and 0.1.
                     overlay.width *= 0.5F;
                     overlay.height *= 0.5F;
                     this.overlays.addElement(overlay);
                  }
               }
            }
         }
      } catch (PositionalException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (imagePath != null) {
         try {
            // The default background image is shared with the view's already loaded menu
            // background instead of being loaded again.
            if (imagePath.equals("/UserInterface/Default.png")) {
               this.background = this.view.menuBackground;
            } else {
               this.background = Image.createImage(imagePath);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Second halving, so the panel's stored size is a quarter of the layout value.
      this.width *= 0.5F;
      this.height *= 0.5F;
      System.gc();

      try {
         stream.close();
      } catch (Exception e) {
      }

      return true;
   }

   public void onExit() {
   }

   public void onEnter() {
   }

   /**
    * Draws nothing unless the game canvas exists; otherwise it draws the background or, when there
    * is none, clears the 360 by 640 screen to black.
    */
   public final void render(Graphics graphics) {
      if (GameMidlet.gameCanvas != null) {
         if (this.background != null) {
            graphics.setGrayScale(255);
            // Grey level 255 sets white, and anchor 3 is HCENTER plus VCENTER, so the image is
            // centred at the middle of the 360 by 640 screen.
            graphics.drawImage(this.background, 180, 320, 3);
         } else {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 360, 640);
         }
      }

   }

   public void drawButtons(Graphics graphics, float delta) {
      for(int i = 0; i < this.buttons.size(); ++i) {
         Button button = (Button)this.buttons.elementAt(i);
         button.draw(graphics, delta);
      }

   }

   /**
    * Hidden overlays and overlays whose image failed to load are skipped; the stored width and
    * height are not used here.
    */
   public void drawOverlays(Graphics graphics) {
      if (!this.overlays.isEmpty()) {
         int count = this.overlays.size();

         for(int i = 0; i < count; ++i) {
            Thumbnail overlay = (Thumbnail)this.overlays.elementAt(i);
            if (!overlay.hidden && overlay.image != null) {
               // Centres are fractions of the screen: centerX 0.5 and centerY 0.25 place the
               // image's middle at (180, 160).
               int x = (int)(360.0F * overlay.centerX);
               int y = (int)(640.0F * overlay.centerY);
               graphics.drawImage(overlay.image, x, y, 3);
            }
         }
      }

   }

   /**
    * Draw order is background, then buttons, then overlays on top, then the debug outlines.
    */
   public void render(Graphics graphics, float delta) {
      // The THIRD (overlay) mode skips the background so whatever was drawn underneath stays
      // visible.
      if (this.layoutMode != Variant.THIRD) {
         this.render(graphics);
      }

      this.drawButtons(graphics, delta);
      this.drawOverlays(graphics);
      // When bound debugging is on, outlines each button that could be hit and both soft-key
      // regions, using the same bounds the input handlers test.
      if (GameConfig.debugBounds) {
         graphics.setColor(16711680);

         for(int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button)this.buttons.elementAt(i);
            if (!button.hidden && !button.pressed && button.alpha >= 0.999F) {
               // Bounds are the centre plus or minus the expanded half-extent, scaled by the view
               // size: centerX 0.5, expandedWidth 0.1 and width 360 give x1 144 and x2 216, drawn
               // 73 pixels wide.
               int x1 = (int)((button.centerX - button.expandedWidth) * (float)this.view.getWidth());
               int x2 = (int)((button.centerX + button.expandedWidth) * (float)this.view.getWidth());
               int y1 = (int)((button.centerY - button.expandedHeight) * (float)this.view.getHeight());
               int y2 = (int)((button.centerY + button.expandedHeight) * (float)this.view.getHeight());
               graphics.drawRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
            }
         }

         // Each soft-key region reaches one and a half times the left soft-key image's size on
         // each side of its position; a 20-pixel-wide image gives plus or minus 30, and the right
         // region uses the same image size.
         int left = this.view.leftButtonPos.x - this.view.softLeftImage.getWidth() * 3 / 2;
         int right = this.view.leftButtonPos.x + this.view.softLeftImage.getWidth() * 3 / 2;
         int top = this.view.leftButtonPos.y - this.view.softLeftImage.getHeight() * 3 / 2;
         int bottom = this.view.leftButtonPos.y + this.view.softLeftImage.getHeight() * 3 / 2;
         graphics.drawRect(left, top, right - left + 1, bottom - top + 1);
         left = this.view.rightButtonPos.x - this.view.softLeftImage.getWidth() * 3 / 2;
         right = this.view.rightButtonPos.x + this.view.softLeftImage.getWidth() * 3 / 2;
         top = this.view.rightButtonPos.y - this.view.softLeftImage.getHeight() * 3 / 2;
         bottom = this.view.rightButtonPos.y + this.view.softLeftImage.getHeight() * 3 / 2;
         graphics.drawRect(left, top, right - left + 1, bottom - top + 1);
      }

   }

   public void onInputDone() {
   }

   public void onCornerPressed(Point2 touch) {
   }

   public void onCornerReleased(Point2 touch) {
   }

   /**
    * Chooses at most one button for the touch, resets all others, and tries the soft-key regions
    * only when no button was hit.
    */
   public void onPointerPressed(Point2 touch) {
      try {
         Point point = new Point(touch.x, touch.y);
         this.hitButton = null;
         // Converts pixels to fractions of the view, for example x 90 on a 360-wide view becomes
         // 0.25, to match the button coordinates.
         point.x = point.x / (float)this.view.getWidth();
         point.y = point.y / (float)this.view.getHeight();
         this.activeButton = null;

         for(int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button)this.buttons.elementAt(i);
            // These fields are overwritten for every button, so after the loop they hold the last
            // button's bounds.
            this.minX = button.centerX - button.expandedWidth;
            this.maxX = button.centerX + button.expandedWidth;
            this.minY = button.centerY - button.expandedHeight;
            this.maxY = button.centerY + button.expandedHeight;
            // Edges count as inside, and only visible, unpressed, fully opaque buttons qualify;
            // the hitButton check makes the first match win, which is a child before its parent.
            if (point.x >= button.centerX - button.expandedWidth && point.x <= button.centerX + button.expandedWidth && point.y >= button.centerY - button.expandedHeight && point.y <= button.centerY + button.expandedHeight && !button.hidden && !button.pressed && button.alpha >= 0.999F && this.hitButton == null) {
               this.hitButton = button;
               this.activeButton = button;
               // The press callback runs before the toggle flag and PRESSED state are set on the
               // button.
               if (button.pressSelector != null) {
                  this.onButtonPressed(button, touch);
               }

               if (button.hasToggleImage) {
                  button.toggled = true;
               }

               button.state = ButtonState.PRESSED;
            }

            // Every other button is reset, so a new press clears any state left by an earlier one.
            if (button != this.hitButton) {
               button.toggled = false;
               button.state = ButtonState.NORMAL;
            }
         }

         // Soft-key regions are tested in raw pixels with the right edge excluded, and the left
         // region is checked first.
         if (this.hitButton == null) {
            if (touch.x >= this.view.leftButtonPos.x - this.view.softLeftImage.getWidth() * 3 / 2 && touch.x < this.view.leftButtonPos.x + this.view.softLeftImage.getWidth() * 3 / 2 && touch.y >= this.view.leftButtonPos.y - this.view.softLeftImage.getHeight() * 3 / 2 && touch.y < this.view.leftButtonPos.y + this.view.softLeftImage.getHeight() * 3 / 2) {
               // The flag is set only for the length of the callback and reset to 0 right after
               // it.
               InputFlags.pressFlags = 2097152;
               this.onCornerPressed(touch);
               InputFlags.pressFlags = 0;
            } else if (touch.x >= this.view.rightButtonPos.x - this.view.softLeftImage.getWidth() * 3 / 2 && touch.x < this.view.rightButtonPos.x + this.view.softLeftImage.getWidth() * 3 / 2 && touch.y >= this.view.rightButtonPos.y - this.view.softLeftImage.getHeight() * 3 / 2 && touch.y < this.view.rightButtonPos.y + this.view.softLeftImage.getHeight() * 3 / 2) {
               InputFlags.pressFlags = 4194304;
               this.onCornerPressed(touch);
               InputFlags.pressFlags = 0;
            }
         }

         this.onInputDone();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Dragging off the held button releases it, and returning over the originally pressed button
    * presses it again.
    */
   public void onPointerDragged(Point2 touch) {
      try {
         Point point = new Point(touch.x, touch.y);
         point.x = point.x / (float)this.view.getWidth();
         point.y = point.y / (float)this.view.getHeight();
         // While the finger stays inside the active button's bounds nothing changes.
         if (this.activeButton != null) {
            this.minX = this.activeButton.centerX - this.activeButton.expandedWidth;
            this.maxX = this.activeButton.centerX + this.activeButton.expandedWidth;
            this.minY = this.activeButton.centerY - this.activeButton.expandedHeight;
            this.maxY = this.activeButton.centerY + this.activeButton.expandedHeight;
            // Leaving the bounds fires the drag callback only if the button is still interactive
            // and has an exit selector, and the button returns to NORMAL either way.
            if (point.x < this.minX || point.x > this.maxX || point.y < this.minY || point.y > this.maxY) {
               if (!this.activeButton.hidden && !this.activeButton.pressed && this.activeButton.alpha >= 0.999F && this.activeButton.exitSelector != null) {
                  this.onButtonDragged(this.activeButton, touch);
               }

               this.activeButton.state = ButtonState.NORMAL;
               this.activeButton = null;
            }
         }

         // With no active button, a match is taken only if it is hitButton, so sliding onto a
         // different button never presses it.
         if (this.activeButton == null) {
            for(int i = 0; i < this.buttons.size(); ++i) {
               Button button = (Button)this.buttons.elementAt(i);
               if (point.x >= button.centerX - button.expandedWidth && point.x <= button.centerX + button.expandedWidth && point.y >= button.centerY - button.expandedHeight && point.y <= button.centerY + button.expandedHeight && !button.hidden && !button.pressed && button.alpha >= 0.999F) {
                  // When the press hit no button, hitButton is null and no button can be
                  // reactivated here.
                  if (button == this.hitButton) {
                     this.activeButton = button;
                  }

                  if (this.activeButton != null) {
                     this.activeButton.state = ButtonState.PRESSED;
                  }
               }
            }
         }

         this.onInputDone();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Fires the release callback for the pressed button, resets every button and tests both
    * soft-key regions whether or not a button was under the finger.
    */
   public void onPointerReleased(Point2 touch) {
      try {
         Point point = new Point(touch.x, touch.y);
         point.x = point.x / (float)this.view.getWidth();
         point.y = point.y / (float)this.view.getHeight();

         for(int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button)this.buttons.elementAt(i);
            if (point.x >= button.centerX - button.expandedWidth && point.x <= button.centerX + button.expandedWidth && point.y >= button.centerY - button.expandedHeight && point.y <= button.centerY + button.expandedHeight && !button.hidden && !button.pressed && button.alpha >= 0.999F) {
               // The callback is handed activeButton as the press or latest drag left it, not the
               // loop's button.
               if (button.releaseSelector != null && button == this.hitButton) {
                  this.onButtonReleased(this.activeButton, touch);
                  button.state = ButtonState.NORMAL;
                  if (button.hasToggleImage) {
                     button.toggled = false;
                  }
               }

               button.state = ButtonState.NORMAL;
            }

            // Runs for every button, so after any release all buttons are untoggled and NORMAL.
            button.toggled = false;
            button.state = ButtonState.NORMAL;
         }

         // Cleared after the loop, so the callback above still saw the held button.
         this.activeButton = null;
         int left = this.view.leftButtonPos.x - this.view.softLeftImage.getWidth() * 3 / 2;
         int right = this.view.leftButtonPos.x + this.view.softLeftImage.getWidth() * 3 / 2;
         int top = this.view.leftButtonPos.y - this.view.softLeftImage.getHeight() * 3 / 2;
         int bottom = this.view.leftButtonPos.y + this.view.softLeftImage.getHeight() * 3 / 2;
         // Same half-open pixel regions as the press handler; the right region is tested only when
         // the touch is outside the left one.
         if (touch.x >= left && touch.x < right && touch.y >= top && touch.y < bottom) {
            InputFlags.releaseFlags = 2097152;
            this.onCornerReleased(touch);
            InputFlags.releaseFlags = 0;
         } else {
            left = this.view.rightButtonPos.x - this.view.softLeftImage.getWidth() * 3 / 2;
            right = this.view.rightButtonPos.x + this.view.softLeftImage.getWidth() * 3 / 2;
            top = this.view.rightButtonPos.y - this.view.softLeftImage.getHeight() * 3 / 2;
            bottom = this.view.rightButtonPos.y + this.view.softLeftImage.getHeight() * 3 / 2;
            if (touch.x >= left && touch.x < right && touch.y >= top && touch.y < bottom) {
               InputFlags.releaseFlags = 4194304;
               this.onCornerReleased(touch);
               InputFlags.releaseFlags = 0;
            }
         }

         System.gc();
         this.onInputDone();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Does nothing here; the press handler calls it for the chosen button when that button has a
    * press selector.
    */
   public void onButtonPressed(Button button, Point2 touch) {
   }

   public void onButtonDragged(Button button, Point2 touch) {
   }

   public void onButtonReleased(Button button, Point2 touch) {
   }

   /**
    * Advances each button by the frame delta, in the same children-first order they are drawn.
    */
   public void update(float delta) {
      for(int i = 0; i < this.buttons.size(); ++i) {
         Button button = (Button)this.buttons.elementAt(i);
         button.update(delta);
      }

   }
}
