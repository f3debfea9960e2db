package game.model;

import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

/**
 * Touch scroller for a list, strip or grid that is drawn in screen coordinates. setStyle is called
 * from paint every frame. cmy, cmtoY and cmyLim run along the scroll axis, which is x for a
 * horizontal strip.
 */
public class Scroll {
    public int cmtoY, cmyLim;
    public boolean FocusNew;
    public boolean pointerIsDowning;
    int cmy, cmdy, cmDown;
    int nItem, itemSize, xPos, yPos, width, height, nItemCol;
    boolean styleUpDown, dragged;
    ScrollResult result = new ScrollResult();

    /**
     * nItem counts rows when nItemCol is above 0 (a grid of square cells itemSize wide), else
     * items one itemSize apart along the axis.
     */
    public void setStyle(int nItem, int itemSize, int xPos, int yPos, int width, int height,
            boolean styleUpDown, int nItemCol) {
        this.nItem = nItem;
        this.itemSize = itemSize;
        this.xPos = xPos;
        this.yPos = yPos;
        this.width = width;
        this.height = height;
        this.styleUpDown = styleUpDown;
        this.nItemCol = nItemCol;
        // For example, 10 items of 20 px in a 120 px view give cmyLim 80. A list that fits in the
        // view gives 0, which means no scrolling.
        cmyLim = Math.max(0, nItem * itemSize - view());
    }

    int view() {
        return styleUpDown ? height : width;
    }

    /**
     * Clips to the view and shifts drawing by the scroll offset; the caller resets both.
     */
    public void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        if (styleUpDown) {
            // Shifting by -cmy lets item i be drawn at its own offset i * itemSize.
            g.translate(0, -cmy);
        } else {
            g.translate(-cmy, 0);
        }
    }

    boolean inside(int px, int py) {
        return px >= xPos && py >= yPos && px < xPos + width && py < yPos + height;
    }

    int clamp(int c) {
        return c < 0 ? 0 : c > cmyLim ? cmyLim : c;
    }

    /**
     * A press that starts inside the view selects the item under it; once it moves more than 6 px
     * along the axis it drags the list instead and selects nothing.
     */
    public ScrollResult updateKey() {
        result.isDowning = false;
        result.isFinish = false;
        if (Canvas.isPointerDown && inside(Canvas.pxLast, Canvas.pyLast)) {
            if (!pointerIsDowning) {
                pointerIsDowning = true;
                dragged = false;
                // cmDown keeps the offset at press time, so the drag is measured from the press
                // point and not frame by frame.
                cmDown = cmy;
            }
            // Example: a press at y 100 with the finger now at 70 gives d = 30, and the list moves
            // 30 px forward from where it was at the press.
            int d = styleUpDown ? Canvas.pyLast - Canvas.py : Canvas.pxLast - Canvas.px;
            if (d > 6 || d < -6) {
                dragged = true;
            }
            if (dragged) {
                // cmtoY is set as well, so updatecm does not ease the list away from the finger.
                cmtoY = cmy = clamp(cmDown + d);
            } else {
                result.isDowning = select(Canvas.px, Canvas.py);
            }
        } else if (pointerIsDowning) {
            pointerIsDowning = false;
            // A release selects only if the press never dragged and the finger ends inside the
            // view.
            result.isFinish = !dragged && select(Canvas.px, Canvas.py);
        }
        return result;
    }

    boolean select(int px, int py) {
        if (!inside(px, py)) {
            return false;
        }
        // Vertical example: py 50 px below yPos, cmy 30 and itemSize 20 give row 4.
        int i = ((styleUpDown ? py - yPos : px - xPos) + cmy) / itemSize;
        if (i >= nItem) {
            return false;
        }
        if (nItemCol > 0) {
            // Columns are always counted along x, so a grid only makes sense scrolling vertically.
            int col = (px - xPos) / itemSize;
            if (col >= nItemCol) {
                return false;
            }
            i = i * nItemCol + col;
        }
        result.selected = i;
        return true;
    }

    /**
     * Eases cmy toward cmtoY, a quarter of the distance per call in 1/16 steps. A press starting
     * inside the view also marks this scroll as newly focused.
     */
    public void updatecm() {
        if (Canvas.isPointerDown && inside(Canvas.pxLast, Canvas.pyLast)) {
            FocusNew = true;
        }
        if (cmy != cmtoY) {
            // cmdy carries the fraction below one pixel. Example: distance 10 adds 40, moves 2 px
            // and keeps 8 for the next call.
            cmdy += (cmtoY - cmy) << 2;
            cmy += cmdy >> 4;
            cmdy &= 0xF;
        }
    }

    /**
     * Targets the item starting at offset pos, centred in the view as far as the limits allow.
     */
    public void moveTo(int pos) {
        // Example: a view of 120, itemSize 20 and pos 100 target 50, which is then clamped to
        // 0..cmyLim.
        cmtoY = clamp(pos - (view() - itemSize) / 2);
    }

    public void clear() {
        // Resets the offset, its target and the carried fraction together, so no easing is left
        // over.
        cmy = cmtoY = cmdy = 0;
        pointerIsDowning = false;
        FocusNew = false;
    }
}
