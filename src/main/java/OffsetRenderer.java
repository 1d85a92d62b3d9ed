/*
 * Wraps an MIDP Graphics so that image and line drawing is shifted by the owning form's camera
 * offset, while clipping, color and fillRect use raw screen coordinates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OffsetRenderer
{
    private Graphics g = null;
    private GameHudForm form = null;
    int lx = 0; int ly = 0;
    int viewWidth = 0; int viewHeight = 0;

    public OffsetRenderer(Graphics inputGraphics, GameHudForm inputForm ) { g = inputGraphics; form = inputForm; }

    public final void setClipRect(int px, int py, int pwidth, int pheight) { g.setClip(px, py, pwidth, pheight); }

    public final void setColor(int red, int green, int blue) { g.setColor(red, green, blue); }

    public final void fillRect(int px, int py, int pwidth, int pheight) { g.fillRect(px, py, pwidth, pheight);       

    }

    /**
     * Draws a bar pwidth wide and always 2 pixels tall at the camera-shifted position.
     */
    public final void drawHLine(int px, int py, int pwidth, int pheight) { g.fillRect((int)(px + form.cameraOffset.x), (int)(py + form.cameraOffset.y), pwidth, 2); }

    /**
     * The offset sum is cast to int, which truncates toward zero: px 10 with an x offset of -4.5
     * lands at 5.
     */
    public final void drawImage(Image image, int px, int py, int pflags) { g.drawImage(image, (int)(px + form.cameraOffset.x), (int)(py + form.cameraOffset.y), pflags); }

    /**
     * Only the destination point is shifted, and the source region and transform pass through
     * unchanged.
     */
    public final void drawImageRegion(Image image, int srcX, int srcY,int pwidth, int pheight, int ptransform, int px, int py, int pflags) { g.drawRegion(image, srcX, srcY, pwidth, pheight, ptransform, (int)(px + form.cameraOffset.x), (int)(py + form.cameraOffset.y), pflags); }
}
