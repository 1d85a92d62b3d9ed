import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OffsetRenderer
{
    private Graphics g = null;
    private GameHudForm f = null;
    int lx = 0; int ly = 0;
    int viewWidth = 0; int viewHeight = 0;

    public OffsetRenderer(Graphics inputGraphics, GameHudForm inputForm ) { g = inputGraphics; f = inputForm; }

    public final void setClipRect(int px, int py, int pwidth, int pheight) { g.setClip(px, py, pwidth, pheight); }

    public final void setColor(int px, int py, int pwidth) { g.setColor(px, py, pwidth); }

    public final void fillRect(int px, int py, int pwidth, int pheight) { g.fillRect(px, py, pwidth, pheight);       

    }

    public final void drawHLine(int px, int py, int pwidth, int pheight) { g.fillRect((int)(px + f.cameraOffset.x), (int)(py + f.cameraOffset.y), pwidth, 2); }

    public final void drawImage(Image image, int px, int py, int pflags) { g.drawImage(image, (int)(px + f.cameraOffset.x), (int)(py + f.cameraOffset.y), pflags); }

    public final void drawImageRegion(Image image, int px1, int px2,int pwidth, int pheight, int ptransform, int px, int py, int pflags) { g.drawRegion(image, px1, px2, pwidth, pheight, ptransform, (int)(px + f.cameraOffset.x), (int)(py + f.cameraOffset.y), pflags); }
}
