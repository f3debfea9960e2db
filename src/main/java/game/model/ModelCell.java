package game.model;

import game.render.Res;

import javax.microedition.lcdui.Graphics;

public class ModelCell {

    public int id;
    public int x, y;
    public int saveX, saveY;
    public int xTo,  yTo;
    public int index = 0;
    public void paint(Graphics g)
    {
       g.setColor(0xF1E50A);
       // The outer 32x32 square and the inner 28x28 square share the centre (x, y), leaving a
       // 2-pixel border.
       g.fillRect(x - 16, y - 16, 32, 32);
       g.setColor(0x8885);
       g.fillRect(x - 14, y - 14, 28, 28);
       g.drawImage(Res.imgBox[index], x, y, Graphics.HCENTER |Graphics.VCENTER);
    }
    // Moves halfway towards the target each step, snapping once the gap is too small to halve
    public void update()
    {
        if(x != xTo)
        {
           // An arithmetic shift rounds down, so a gap of 1 halves to 0 and snaps, while -1 stays
           // -1 and steps straight to the target. A gap of 10 moves 5, 2, 1, then snaps.
           if(((xTo - x)>>1) == 0) x = xTo;
           else x +=((xTo - x)>>1);
        }
          if(y != yTo)
        {
           if(((yTo - y)>>1) == 0) y = yTo;
           else y +=((yTo - y)>>1);
        }
    }
}
