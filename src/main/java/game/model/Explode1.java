/*
 * Moves an image outward from (x,y) along degree in growing steps, drawing five copies of effect
 * 15 clustered on its centre. It sets destroy once distance reaches 100.
 */
package game.model;

import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Explode1 extends Exp {
	int frameIndex = 0;
	int distance=0;
	int xt;
	int yt;
	int delay=10;
	Image img;
	int delta=10;
    int degree;
	private static final byte[] frame={0,1,2,1,0,1,2,1};

	public Explode1(Image img,int x,int y,int degree){
		this.img=img;
		this.x = x;
		this.y = y;
        this.degree=degree;
	}

	public void update(){
		// Delta starts at 10 and grows by 10 each step, so distance goes 10, 30, 60, 100. The
		// update after that sets destroy, giving four moves in total. xt and yt are distance times
		// the fixed-point cos and sin over 1024.
		if(distance<100){
            distance+=delta;
			xt=(distance*Util.cos(degree))/1024;
		    yt=(distance*Util.sin(degree))/1024;
		    delta+=10;
		}
		else
            this.destroy=true;
		// The animation steps on even Canvas.gameTick values, so its rate follows the global game
		// tick and not the number of update calls.
		if(Canvas.gameTick%2==0)
			frameIndex=(frameIndex+1)%frame.length;
	}
	public void paint(Graphics g){
		if(img!=null){
			// The image is drawn from its top-left corner. The effects are centred on it using
			// half its width and height.
			g.drawImage(img,x+xt,y+yt,Graphics.TOP|Graphics.LEFT);
			Res.paintImgEff(g, 15, 0, Effect.HEIGHT[15]* frame[frameIndex],
					Effect.WIDTH[15], Effect.HEIGHT[15],
					x+xt+img.getWidth()/2, y+yt+img.getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM);
            // This copy and the three below it are offset by plus or minus 5 horizontally, and the
            // last two also by 5 vertically, forming a cluster.
            Res.paintImgEff(g, 15, 0, Effect.HEIGHT[15]* frame[frameIndex],
                    Effect.WIDTH[15], Effect.HEIGHT[15],
                    x+xt+img.getWidth()/2+5, y+yt+img.getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM);
            Res.paintImgEff(g, 15, 0, Effect.HEIGHT[15]* frame[frameIndex],
                    Effect.WIDTH[15], Effect.HEIGHT[15],
                    x+xt+img.getWidth()/2-5, y+yt+img.getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM);
            Res.paintImgEff(g, 15, 0, Effect.HEIGHT[15]* frame[frameIndex],
                    Effect.WIDTH[15], Effect.HEIGHT[15],
                    x+xt+img.getWidth()/2+5, y+yt+img.getHeight()/2+5, Graphics.HCENTER | Graphics.BOTTOM);
            Res.paintImgEff(g, 15, 0, Effect.HEIGHT[15]* frame[frameIndex],
                    Effect.WIDTH[15], Effect.HEIGHT[15],
                    x+xt+img.getWidth()/2-5, y+yt+img.getHeight()/2+5, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}
}
