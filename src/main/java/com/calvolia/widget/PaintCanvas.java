/*
 * Provides a drawing surface backed by an off-screen bitmap. Drawing calls paint into that bitmap
 * through graphics and the shared paint, and paintOverlay copies it to the screen at the
 * component's position. Freehand shapes are built as point lists: startPath and addPoint fill
 * points, startPath and finishSegment move copies into paths, flushPaths strokes the paths and
 * flushAllPaths fills them. A tap recorded by beginTouch is replayed by onPress as the onclick
 * script.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import java.util.Vector;

public class PaintCanvas extends AbstractComponent {
    Object bufferImage;
    Object graphics;
    /**
     * Background fill used by the constructor and fillPadded. The value 16777215 equals 0xFFFFFF.
     */
    public int backgroundColor = 16777215;

    /**
     * Used by labels, fillRect and polygon fills.
     */
    public int foregroundColor = 16777215;

    /**
     * Used by lines, borders and dots.
     */
    public int strokeColor = 0;

    public int strokeWidth = 1;
    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * Points of the path under construction, each stored as an int[] {x, y}.
     */
    public Vector points = new Vector();

    /**
     * Stored paths. Each one is a Vector of int[] points and may end with the string "1", which
     * closes it.
     */
    public Vector paths = new Vector();
    boolean dirty7 = false;

    public PaintCanvas(int width, int height, int bgcolor)  {
        this.width = width;
        this.height = height;
        this.backgroundColor = bgcolor;
        this.bufferImage = GraphicsHelper.createBlankBitmap(width, height);
        this.graphics = GraphicsHelper.createCanvas(this.bufferImage);


        // Fills the whole bitmap with the background. With the default strokeWidth of 1, the fill
        // runs two pixels past the right and bottom edges.
        fillPadded(0, 0, this.width, this.height);
    }

    private void drawAnchoredText(String text,int x,int y ,int anchor){

        GraphicsHelper.drawAlignedText(graphics,text,x,y,51,this.paint);

    }

    public void drawLine(int x0, int y0, int x1, int y1)  {
        // The stroke is forced to an odd width: 4 gives 5, 3 stays 3 and 0 gives 1.
        int stroke = (this.strokeWidth / 2) * 2 + 1;
        GraphicsHelper.setPaintColor(this.graphics, this.strokeColor, this.paint);
        GraphicsHelper.drawLine2(this.graphics, x0, y0, x1, y1, stroke, this.paint);
    }

    public void acceptValue(String string){

        if(string.equals(""))return;

        try{

            // A "#" or "0x" prefix parses the rest as hex, and any other non-empty string sets
            // 0xFFFFFF. A bad hex value prints the stack trace and keeps the old color.
            if(string.startsWith("#") )
                this.foregroundColor = Integer.parseInt(string.substring(1), 16);
            else if(string.startsWith("0x"))
                this.foregroundColor = Integer.parseInt(string.substring(2), 16);
            else
                this.foregroundColor = Integer.parseInt("#FFFFFF".substring(1), 16);
        }
        catch(Exception e){e.printStackTrace();}


    }


    public void drawLabel(String text, int x, int y)  {
        GraphicsHelper.setPaintColor(this.graphics, this.foregroundColor, this.paint);

        drawAnchoredText(text, x, y, 51);
    }

    public void drawImage(String url, int x, int y, int width, int height)  {

        RemoteImage remoteimg=PageLoader.loadImage(url);
        // Nothing is drawn when the image did not load. Otherwise a copy scaled to width by height
        // is drawn, the loaded image is disposed and a repaint is requested.
        if(remoteimg.getImage()!=null)
        {
            Object img = GraphicsHelper.cloneDrawable(remoteimg.getImage(), width, height);
            GraphicsHelper.drawImage(this.graphics, img, x, y, 51);
            remoteimg.dispose();
            LockEventManager.markRepaint();
        }
    }

    public void onPress(int x, int y,int keyCount){

        if(this.pendingX!=null||this.pendingY!=null)
            onPressed(this.pendingX.intValue(), this.pendingY.intValue());
    }

    public void beginTouch(int x, int y){
        pendingX = Integer.valueOf(x);
        pendingY = Integer.valueOf(y);
    }

    /** Where the pen went down; onPress draws from there. */
    Integer pendingX = null;
    Integer pendingY = null;

    public void drawBorder(int x, int y, int width, int height)  {
        // Draws four bands of the odd stroke width for the top, left, bottom and right edges, each
        // shifted by half the stroke. Example: stroke 3 at x 10 starts the top band at x 9.
        int stroke = (this.strokeWidth / 2) * 2 + 1;
        GraphicsHelper.setPaintColor(this.graphics, this.strokeColor, this.paint);
        GraphicsHelper.fillRect(this.graphics, x - stroke / 2, y - stroke / 2, width + stroke, stroke, this.paint);
        GraphicsHelper.fillRect(this.graphics, x - stroke / 2, y + stroke / 2, stroke, height + 1, this.paint);
        GraphicsHelper.fillRect(this.graphics, x + stroke / 2, y + height - stroke / 2, width + 1, stroke, this.paint);
        GraphicsHelper.fillRect(this.graphics, x + width - stroke / 2, y, stroke, height, this.paint);
    }

    public void paintOverlay(Object canvas) {
        // A disabled canvas is not drawn at all.
        if (getEnabled()) {
            int x = getScreenX();
            int y = getScreenY();
            GraphicsHelper.drawImage(canvas, this.bufferImage, x, y, 0);
        }
    }

    public void fixHttpScheme(String string){
        if (!"".equals(string))
        {
            try
            {
                // Only the "#" and "0x" forms change strokeColor. Any other string, or a value
                // that fails to parse, leaves it as it was.
                if(string.startsWith("#") )
                    this.strokeColor = Integer.parseInt(string.substring(1), 16);
                else if(string.startsWith("0x"))
                    this.strokeColor = Integer.parseInt(string.substring(2), 16);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public int getOffsetX(){
        return this.offsetX;
    }

    public void drawDot(int x, int y) {

        GraphicsHelper.setPaintColor(this.graphics, this.strokeColor, this.paint);
        // A single point is drawn as a 1 by 1 rectangle outline in the stroke color.
        GraphicsHelper.drawRectBorder(this.graphics, x,y,1,1,this.paint);

    }

    public void fillRect(int x, int y, int width, int height)  {
        GraphicsHelper.setPaintColor(this.graphics, this.foregroundColor, this.paint);
        GraphicsHelper.fillRect(this.graphics, x, y, width, height, this.paint);
    }

    public void setStrokeWidth(String string){
        if (!"".equals(string))
        {
            try
            {
                // An empty string keeps the current width, and a non-number resets it to 1.
                this.strokeWidth = Integer.parseInt(string);
            }
            catch(NumberFormatException e)
            {
                this.strokeWidth=1;
            }
        }
    }

    public int getOffsetY(){
        return this.offsetY;
    }

    public void onTouchEnd(int x, int y) {
        // Remembers where the touch ended, which getOffsetX and getOffsetY then return.
        this.offsetX=x;
        this.offsetY=y;
    }

    public void fillPadded(int x, int y, int width, int height) {
        // The fill extends strokeWidth + 1 pixels past the right and bottom edges. Example:
        // strokeWidth 2 pads by 3.
        int pad = this.strokeWidth * 2;
        int stroke = pad / 2 + 1;

        GraphicsHelper.setPaintColor(this.graphics, this.backgroundColor, this.paint);
        GraphicsHelper.fillRect(this.graphics, x, y, width + stroke, height + stroke, this.paint);
    }

    public void dispose() {
        super.dispose();
        this.bufferImage = null;
    }

    public void clearPaths() {
        if (this.points != null) this.points.removeAllElements();
        this.paths.removeAllElements();
    }

    public void startPath(int x, int y)  {
        // The current points are copied into paths before the list restarts, so a path is saved
        // only once it has at least one point.
        if (this.points.size()>0)
        {
            Vector c = GraphicsHelper.cloneVector(this.points);
            this.paths.addElement(c);
        }


        this.points.removeAllElements();
        this.points.addElement(new int[] { x, y });
    }

    public void finishSegment()  {
        int[] starting = null;
        if (this.points.size() > 0)
            starting = (int[])this.points.elementAt(0);

        // Vector.contains compares by element equality. When paths holds no list equal to points,
        // a copy ending in the "1" marker is stored; otherwise the marker is appended to points
        // itself. Either way, points is then emptied.
        if (!this.paths.contains(this.points))
        {
            Vector c = GraphicsHelper.cloneVector(this.points);
            c.addElement("1");
            this.paths.addElement(c);
        }
        else {
            this.points.addElement("1");
        }

        this.points.removeAllElements();
    }

    public void addPoint(int x, int y)  {
        this.points.addElement(new int[] { x, y });
    }

    public void flushPaths()  {
        // The current list is added by reference, not copied, so later changes to points show up
        // in paths.
        if (!this.paths.contains(this.points)) this.paths.addElement(this.points);

        // The Android branch strokes each multi-point path as one polygon after dropping a
        // trailing marker. The other branch draws each path segment by segment.
        if(ScreenConfig.platformName=="Android")
        {
            for (int i = 0; i < this.paths.size(); i++)
            {
                Vector cmds = (Vector)this.paths.elementAt(i);
                // An empty path ends the loop, so no path after it is drawn.
                if (cmds.size() == 0)
                    break;
                if (cmds.size() == 1)
                {
                    int[] point = (int[])cmds.elementAt(0);
                    drawDot(point[0], point[1]);
                }
                else if (cmds.size() > 1)
                {
                    // Strips the "1" marker from the stored path itself, so only int[] points
                    // reach strokePolygon.
                    if( !(cmds.elementAt(cmds.size()-1) instanceof int[]))
                        cmds.removeElementAt(cmds.size()-1);


                    GraphicsHelper.setPaintColor(this.graphics, this.foregroundColor, this.paint);

                    GraphicsHelper.strokePolygon(this.graphics, cmds, this.paint, this.strokeColor, this.strokeWidth);
                }
            }
        }
        else
        {
            for (int i = 0; i < this.paths.size(); i++)
            {
                Vector cmds = (Vector)this.paths.elementAt(i);
                if (cmds.size() == 0) break;
                if (cmds.size() == 1)
                {
                    int[] point = (int[])cmds.elementAt(0);
                    drawDot(point[0], point[1]);
                }
                else if (cmds.size() > 1)
                    for (int idx = 1; idx < cmds.size(); idx++)
                    {
                        // A non-point element is the close marker and draws a line from the
                        // previous point back to the first. Example: points A, B and C followed by
                        // "1" draw AB, BC and CA.
                        if( cmds.elementAt(idx) instanceof int[])
                        {
                            int[] from = (int[])cmds.elementAt(idx - 1);
                            int[] to = (int[])cmds.elementAt(idx);
                            drawLine(from[0], from[1], to[0], to[1]);
                        }
                        else
                        {
                            int[] from = (int[])cmds.elementAt(idx - 1);
                            int[] to = (int[])cmds.elementAt(0);
                            drawLine(from[0], from[1], to[0], to[1]);

                        }

                    }

            }
        }

    }

    public void flushAllPaths(){

        // Fills each stored path as a polygon in the foreground color after removing any trailing
        // marker. As in flushPaths, an empty path stops the loop.
        if (!this.paths.contains(this.points)) this.paths.addElement(this.points);
        for (int i = 0; i < this.paths.size(); i++) {
            Vector cmds = (Vector)this.paths.elementAt(i);
            if (cmds.size() == 0)
                break;
            if( !(cmds.elementAt(cmds.size()-1) instanceof int[]))
                cmds.removeElementAt(cmds.size()-1);
            GraphicsHelper.setPaintColor(this.graphics, this.foregroundColor, this.paint);
            GraphicsHelper.fillPolygon(this.graphics, cmds, this.paint);
        }
    }

    /** The canvas's onclick script (MarkupPage sets it from the markup). */
    public String onClickScript = null;

    /** A tap on the canvas runs its onclick script or function. */
    void onPressed(int x, int y) {
        // The canvas's own onClickScript takes precedence, and clickScript is used only when it is
        // null.
        fireEvent(onClickScript != null ? onClickScript : clickScript, handler);
    }
}
