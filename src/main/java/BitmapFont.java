/*
 * Draws text from packed font images in two modes: type 0 uses the per-glyph table for
 * variable-width letters, and type 1 cuts fixed-size cells from a vertical strip for digits and a
 * few signs. drawText measures type 0 text with measureText and scrolls it back and forth when it
 * is wider than 360 pixels, keeping the scroll position between calls. The scroll state belongs to
 * the last string drawn, so one instance animates one changing line at a time. Both modes go
 * through drawGlyphs for the actual drawRegion calls.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
   // x, y, width, height, x offset, y offset of each glyph in the packed image
   private static final int[][] glyphs = new int[][]{{94, 0, 16, 17, 2, 3}, {0, 52, 16, 17, 2, 3}, {29, 0, 14, 18, 3, 2}, {78, 0, 16, 18, 2, 2}, {43, 17, 14, 17, 2, 3}, {16, 35, 14, 17, 2, 3}, {90, 34, 15, 17, 2, 3}, {70, 35, 17, 17, 2, 3}, {105, 34, 9, 18, 6, 2}, {57, 17, 14, 17, 2, 3}, {45, 34, 17, 17, 2, 3}, {43, 0, 13, 17, 3, 3}, {71, 18, 19, 17, 1, 3}, {0, 34, 16, 18, 2, 2}, {59, 52, 15, 17, 2, 3}, {0, 0, 15, 17, 2, 3}, {30, 34, 15, 18, 2, 2}, {94, 17, 17, 17, 1, 3}, {74, 52, 13, 18, 3, 2}, {78, 105, 14, 17, 3, 3}, {0, 17, 16, 17, 2, 3}, {29, 52, 15, 17, 3, 3}, {0, 106, 20, 17, 0, 3}, {63, 104, 15, 18, 3, 2}, {0, 69, 15, 17, 3, 3}, {90, 88, 13, 17, 3, 3}, {103, 69, 8, 17, 5, 3}, {103, 86, 13, 17, 3, 3}, {48, 106, 13, 18, 3, 2}, {16, 52, 13, 17, 3, 3}, {56, 78, 12, 17, 4, 3}, {68, 70, 13, 17, 3, 3}, {78, 88, 12, 17, 4, 3}, {108, 121, 13, 18, 3, 2}, {21, 69, 13, 17, 3, 3}, {64, 0, 14, 17, 3, 3}, {114, 34, 6, 18, 7, 2}, {87, 51, 17, 17, 2, 3}, {16, 18, 14, 17, 2, 3}, {44, 64, 12, 19, 4, 1}, {104, 52, 18, 17, 1, 3}, {49, 95, 14, 11, 3, 3}, {92, 120, 16, 18, 2, 2}, {30, 18, 10, 10, 6, 3}, {34, 69, 7, 18, 4, 2}, {41, 83, 8, 18, 5, 2}, {56, 0, 8, 3, 6, 10}, {15, 8, 13, 3, 3, 14}, {15, 0, 14, 8, 3, 7}, {45, 51, 14, 13, 3, 4}, {113, 103, 8, 18, 3, 2}, {62, 34, 8, 17, 8, 3}, {68, 87, 10, 17, 1, 3}, {111, 17, 10, 17, 7, 3}, {103, 103, 10, 17, 3, 3}, {81, 70, 5, 18, 9, 2}, {15, 69, 6, 16, 7, 4}, {116, 83, 6, 13, 7, 5}, {49, 83, 6, 9, 6, 7}, {56, 69, 12, 9, 4, 6}, {20, 106, 12, 9, 5, 5}, {0, 123, 7, 20, 0, 0}, {56, 9, 6, 8, 7, 12}, {56, 3, 6, 6, 7, 14}, {92, 105, 11, 13, 4, 7}, {111, 69, 11, 14, 5, 6}, {110, 0, 10, 17, 5, 3}, {36, 121, 11, 17, 4, 3}, {75, 122, 11, 17, 4, 3}, {32, 101, 16, 20, 2, 0}, {87, 68, 16, 20, 2, 0}, {20, 121, 16, 20, 3, 0}, {16, 86, 16, 20, 3, 0}, {61, 122, 14, 20, 4, 0}, {0, 86, 16, 20, 3, 0}};
   private Image fontImage;
   private int glyphHeight;
   private int glyphWidth;
   private int spacing;
   /**
    * 0 selects the table-driven font and 1 the fixed-cell font; draw and measure code branch on
    * it.
    */
   private int fontType;
   /**
    * Compared by reference, so an equal string held in a different object restarts the scroll.
    */
   private String lastText = null;
   private boolean scrolling = false;
   private int textWidth;
   private int scrollOffset = 0;
   private int scrollRange;
   private boolean scrollingLeft;
   /**
    * Zero means no scroll step has run yet, so the first frame draws without moving.
    */
   private long lastScrollTime;

   public BitmapFont(int type) {
      this.fontType = type;
      String fileName = "";
      this.fontImage = null;
  
      // Type 0 leaves glyphWidth at 0 because widths come from the table; type 1 doubles its cell
      // height, giving 26 pixels per cell.
      switch(type) {
      case 0:
         this.glyphHeight = 20;
         this.spacing = 2;
         fileName = "smallfont_packed.png";
         break;
      case 1:
         this.glyphHeight = 13;
         this.glyphWidth = 10;
         this.glyphHeight <<= 1;
         this.spacing = 1;

         fileName = "font_numbers.png";
      }
    
      try {
          // A failed load only prints the error and leaves fontImage null.
          this.fontImage = Image.createImage("/UserInterface/" + fileName);
      } catch (IOException e) {
          e.printStackTrace();
      }
    
   }

   public final void drawText(Graphics g, String text, int x, int y) {
      if(this.fontType == 1) {
         this.drawGlyphs(g, text, x, y);
      } else {
         if(this.lastText != text) {
            this.lastText = text;
            this.textWidth = this.measureText(text);
            
            // text wider than the screen scrolls back and forth
            this.scrolling = this.textWidth > 360;
            if(this.scrolling) {
               this.scrollOffset = 8;
               // The range is negative: for text 500 wide it is 360 - 500 - 8 = -148, so the text
               // slides from x = 8 left to -148 and back.
               this.scrollRange = 360 - this.textWidth - 8;
               this.scrollingLeft = true;
               this.lastScrollTime = 0L;
            }
         }

         if(this.scrolling) {
            if(this.lastScrollTime != 0L) {
               long elapsed = System.currentTimeMillis() - this.lastScrollTime;
               // Long gaps, such as after a pause, are treated as 50 ms so the text does not jump.
               if(elapsed > 300L) {
                  elapsed = 50L;
               }

               if(this.scrollingLeft) {
                  // Speed scales with the travel distance so a full sweep takes about two seconds,
                  // with at least 1 pixel per call; for a range of -148 and 100 ms this is 100 *
                  // 156 / 2000 = 7 pixels.
                  this.scrollOffset = (int)(this.scrollOffset - Math.max(elapsed * (-this.scrollRange + 8) / 2000L, 1L));
                  if(this.scrollOffset <= this.scrollRange) {
                     this.scrollOffset = this.scrollRange;
                     this.scrollingLeft = false;
                  }
               } else {
                  this.scrollOffset = (int)(this.scrollOffset + Math.max(elapsed * (-this.scrollRange + 8) / 2000L, 1L));
                  if(this.scrollOffset >= 8) {
                     this.scrollOffset = 8;
                     this.scrollingLeft = true;
                  }
               }
            }

            this.lastScrollTime = System.currentTimeMillis();
            // While scrolling, the caller's x is ignored and the scroll offset is used instead.
            this.drawGlyphs(g, text, this.scrollOffset, y);
         } else {
            this.drawGlyphs(g, text, x, y);
         }

      }
   }

     private final void drawGlyphs(Graphics g, String text, int x, int y) {
      if(text != null) {
         int advance = 0;
         // Input is upper-cased first, so only capital letters need table entries.
         String upper = text.toUpperCase();

         for(int i = 0; i < upper.length(); ++i) {
            int glyph = upper.charAt(i);
            if(this.fontType == 0) {
               // Letters map to entries 0 to 25; the remaining checks send the listed character
               // codes to specific entries, and any other code inside the table length indexes it
               // directly, e.g. a digit '0' (48) draws entry 48.
               if(glyph >= 65 && glyph <= 90) {
                  glyph -= 65;
               }

               if(glyph == 63) {
                  glyph = 67;
               }

               if(glyph == 191) {
                  glyph = 68;
               }

               if(glyph == 192) {
                  glyph = 70;
               }

               if(glyph == 193) {
                  glyph = 74;
               }

               if(glyph == 196) {
                  glyph = 69;
               }

               if(glyph == 201) {
                  glyph = 73;
               }

               if(glyph == 220) {
                  glyph = 71;
               }

               // The space maps to entry 61, which is not drawn but still advances by that entry's
               // width plus spacing.
               if(glyph == 32) {
                  glyph = 61;
               }

               if(glyph < 0 || glyph >= glyphs.length) {
                  System.out.println("Unknown symbol (" + upper.charAt(i) + ") with code=" + glyph);
                  continue;
               }
            } else if(this.fontType == 1) {
               // Digits take cells 0 to 9, '$' cell 11 and '-' cell 10; any other character is
               // skipped.
               if(glyph >= 48 && glyph <= 57) {
                  glyph -= 48;
               } else if(glyph == 36) {
                  glyph = 11;
               } else {
                  if(glyph != 45) {
                     continue;
                  }

                  glyph = 10;
               }
            }

            if(this.fontType == 0) {
               if(glyph != 61) {
                  // Anchor 20 is top-left; each glyph is lowered by the y offset stored in its
                  // table entry.
                  g.drawRegion(this.fontImage, glyphs[glyph][0], glyphs[glyph][1], glyphs[glyph][2], glyphs[glyph][3], 0, x + advance, y + glyphs[glyph][5], 20);
               }

               advance += glyphs[glyph][2] + this.spacing;
            } else {
               // Position comes from the character index, so a skipped character still leaves an
               // empty cell.
               int drawX = i * this.glyphWidth + x;
               // Cells are stacked vertically, so cell n starts at n times the cell height, e.g.
               // '$' at 11 * 26 = 286.
               int sourceY = glyph * this.glyphHeight;
               if(glyph != 61) {
                  g.drawRegion(this.fontImage, 0, sourceY, this.glyphWidth, this.glyphHeight, 0, drawX, y, 20);
               }
            }
         }

      }
   }

   public final int getLineHeight() {
      // 20 for type 0 and 26 for type 1.
      return this.glyphHeight;
   }

   /**
    * Type 0 uses the same character mapping as drawGlyphs and sums width plus spacing per glyph,
    * then drops the trailing spacing: "AB" gives 16 + 2 + 16 + 2 - 2 = 34.
    */
   public final int measureText(String text) {
      if(this.fontType == 0) {
         int width = 0;
         text = text.toUpperCase();

         for(int i = 0; i < text.length(); ++i) {
            int glyph;
            if((glyph = text.charAt(i)) >= 65 && glyph <= 90) {
               glyph -= 65;
            }

            if(glyph == 63) {
               glyph = 67;
            }

            if(glyph == 32) {
               glyph = 61;
            }

            if(glyph == 191) {
               glyph = 68;
            }

            if(glyph == 192) {
               glyph = 70;
            }

            if(glyph == 193) {
               glyph = 74;
            }

            if(glyph == 196) {
               glyph = 69;
            }

            if(glyph == 201) {
               glyph = 73;
            }

            if(glyph == 220) {
               glyph = 71;
            }

            if(glyph >= 0 && glyph < glyphs.length) {
               width += glyphs[glyph][2] + this.spacing;
            } else {
               System.out.println("Unknown symbol (" + text.charAt(i) + ") with code=" + glyph);
            }
         }

         if(width > 0) {
            width -= this.spacing;
         }

         return width;
      } else {
         // Counts every character, including ones drawGlyphs skips.
         return text.length() * this.glyphWidth;
      }
   }
}
