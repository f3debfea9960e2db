/*
 * Holds one effect that is defined by a server message. setInfo decodes it in a fixed order: an
 * embedded image, the named regions of that image, the frames built from placed regions, and the
 * sequence of frames to show. paint then draws one step of that sequence by drawing each part of
 * the chosen frame.
 */
package game.model;

import game.render.Res;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import network.Message;

public class EffectData {

    public Image img;
    public ImageInfo[] imgImfo;

    public short ID;

    public Frame[] frame;
    public byte[] arrFrame;

    /**
     * The read order must match the message layout exactly; any exception is printed, and the
     * fields read up to that point stay set.
     */
    public void setInfo(Message msg) {
        try {

            //readimg
            int sl = msg.reader().readShort();
            // The image is length-prefixed: a short count followed by that many bytes.
            byte[] b = new byte[sl];
            msg.reader().read(b);

            img = Res.createImgByByteArray(b);

            sl = msg.reader().readByte();
            imgImfo = new ImageInfo[sl];

            // Each region is five signed bytes (ID, x0, y0, w, h), so every coordinate and size
            // lies between -128 and 127.
            for (int i = 0; i < imgImfo.length; i++) {
                imgImfo[i] = new ImageInfo();
                imgImfo[i].ID = msg.reader().readByte();
                imgImfo[i].x0 = msg.reader().readByte();
                imgImfo[i].y0 = msg.reader().readByte();
                imgImfo[i].w = msg.reader().readByte();
                imgImfo[i].h = msg.reader().readByte();
            }

            sl = msg.reader().readByte();
            frame = new Frame[sl];


            for (int i = 0; i < frame.length; i++) {
                frame[i] = new Frame();
                int num = msg.reader().readByte();

                frame[i].dx = new byte[num];
                frame[i].dy = new byte[num];
                frame[i].idImg = new byte[num];

                // Each part of a frame is a triple of dx, dy and region ID, read in that
                // interleaved order.
                for (int j = 0; j < frame[i].dx.length; j++) {
                    frame[i].dx[j] = msg.reader().readByte();
                    frame[i].dy[j] = msg.reader().readByte();
                    frame[i].idImg[j] = msg.reader().readByte();
                }
            }

            sl = msg.reader().readByte();
            arrFrame = new byte[sl];

            // arrFrame maps an animation step to an index in frame, so one frame can repeat across
            // several steps.
            for (int i = 0; i < arrFrame.length; i++) {
                arrFrame[i] = msg.reader().readByte();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the regions linearly and returns the first whose ID matches, or null when none does.
     */
    public ImageInfo getImgInfo(byte id) {
        for (int i = 0; i < imgImfo.length; i++) {
            if (imgImfo[i].ID == id) {
                return imgImfo[i];
            }
        }

        return null;
    }

    /**
     * a is a step index into arrFrame; parts are drawn in order, so later parts overlay earlier
     * ones, each offset from (x, y) with a top-left anchor.
     */
    public void paint(Graphics g, int x, int y, int a) {
        Frame fr = frame[arrFrame[a]];
        for (int i = 0; i < fr.dx.length; i++) {
            ImageInfo imgInfo = getImgInfo(fr.idImg[i]);
            g.drawRegion(img, imgInfo.x0, imgInfo.y0, imgInfo.w, imgInfo.h, 0, x + fr.dx[i], y + fr.dy[i], 0);
        }
    }
}
