/*
 * Builds and drives an on-screen touch keypad that, when Canvas.isVirTualKey is set, takes a strip
 * off the bottom of the canvas by shrinking Canvas.h. Two layouts share that strip, and the static
 * isABC flag picks between them. One is a 4x2 navigation pad with soft keys, arrows, OK and a mode
 * key. The other is a 4x3 phone-style text pad. update() turns Canvas pointer state into a cell
 * index and forwards it as Canvas key presses and releases; paint() draws the active layout with
 * the pressed cell highlighted. A short tap on the mode key opens the text pad, holding it cycles
 * TField's input mode, and Xong returns to the navigation pad.
 */
package game.render.screen;

import game.model.FrameImage;
import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

public class VirTualKeyB {
    public static FrameImage arrow2;
    private String[] print;
    /**
     * Cell under the current press, or -1 when there is none; the paint methods use it for the
     * highlight, and the release step uses it to send the release that matches the press.
     */
    int indexClick = -1;
    String text = "";
    int delay = 0;
    /**
     * x, y, w and h bound the whole keypad, and wO and hO are the size of one navigation-pad cell.
     */
    public int x, y, w, h, wO, hO;
    /**
     * Origin and cell size of the text pad, which shares w and h with the navigation pad.
     */
    public int xA, yA, hA, wA;
    /**
     * Set while the mode key is held down, and cleared by the next pointer click.
     */
    public static boolean isChangeMode;
    public int numW, numH;
    public int numKeyW, numHeyH;
    private String[] printA;
    private String[] printabc;
    private String[] printABC;
    private String[] print123;
    public static boolean isABC;

    public VirTualKeyB() {
        if (Canvas.isVirTualKey) {
            Canvas.isVirHorizontal = false;
            // Example: with Canvas.h 320, 320/6 is 53, so h is 106; Canvas.h drops to 214 and the
            // keypad starts at y 214, below the shrunk game area.
            h = Canvas.h / 6 * 2;
            Canvas.h -= h;
            x = 0;
            y = Canvas.h;
            w = Canvas.w;
            wO = w / 4;
            hO = h / 2;
            xA = x;
            yA = y;
            hA = h / 3;
            wA = w / 4;
            numW = 4;
            numH = 2;
            numKeyW = 4;
            numHeyH = 3;
            // Labels are in row-major order, four per row, and line up by index with
            // keyMapReleased.
            printA = new String[]{"-", "Top", "ABC", "-", "Left", "Down", "Right", "OK"};
            // Column 3 holds Xóa and Xong; setKeyPressedABC handles these in its switch instead of
            // sending them as digits.
            printabc = new String[]{".,?!1", "abc2", "def3", "X\u00f3a", "ghi4", "jkl5", "mno6", "Xong", "pqrs7",
                    "tuv8", "wxyz9", "0"};
            printABC = new String[]{".,?!1", "ABC2", "DEF3", "X\u00f3a", "GHI4", "JKL5", "MNO6", "Xong", "PQRS7",
                    "TUV8", "WXYZ9", "0"};
            print123 = new String[]{"1", "2", "3", "X\u00f3a", "4", "5", "6", "Xong", "7", "8", "9", "0"};

            // Key codes sent for each navigation cell; the code at index 2 is never sent because
            // that cell is the mode key.
            keyMapReleased = new byte[]{-6, -1, 0, -7, -3, -2, -4, -5};
            timeChangeMode = -1;
            setTextMode();
        }
    }

    private byte[] keyMapReleased;
    long timeChangeMode;

    private void setKeyPressedABC(int index) {
        // Horizontal layout: cells 0 to 8 send codes 49 to 57, the characters '1' to '9'.
        if (Canvas.isVirHorizontal && index < 9) {
            // On an idle game screen (no dialog, menu or chat), the tap opens chat with an empty
            // field instead of typing. In the horizontal branch it then falls through to the
            // switch.
            if (Canvas.currentScreen == Canvas.gameScr && Canvas.currentDialog == null && !Canvas.menu.showMenu &&
                    !Canvas.gameScr.chatMode) {
                Canvas.gameScr.chatMode = true;
                Canvas.gameScr.tfChat.setText("");
            } else {
                Canvas.instance.keyPressed(index + 49);
                return;
            }
        }
        // Vertical layout: every cell outside column 3 is a digit, and subtracting index/4 skips
        // the column-3 cells. Index 4 gives 52 ('4'), and index 9 gives 9+49-2 = 56 ('8').
        if ((!Canvas.isVirHorizontal) && ((index % 4) != 3)) {
            if (Canvas.currentScreen == Canvas.gameScr && Canvas.currentDialog == null && !Canvas.menu.showMenu &&
                    !Canvas.gameScr.chatMode) {
                Canvas.gameScr.chatMode = true;
                Canvas.gameScr.tfChat.setText("");
            } else {
                Canvas.instance.keyPressed(index + 49 - index / 4);
            }
            return;
        }
        switch (index) {
            case 9:
            case 7:
                VirTualKeyB.isABC = false;
                break;
            // Delete: clears the chat field while chatting; otherwise it runs the screen's right
            // command, but only if that command's caption is Xóa.
            case 3:
                if (Canvas.gameScr.chatMode) {
                    Canvas.gameScr.tfChat.clear();
                } else if (Canvas.currentScreen.right != null && Canvas.currentScreen.right.caption.equals("X\u00f3a")) {
                    Canvas.currentScreen.right.action.perform();
                }
                break;
            // The bottom-right cell deletes in the horizontal layout and sends '0' (48) in the
            // vertical one.
            case 11:
                if (Canvas.isVirHorizontal) {
                    if (Canvas.gameScr.chatMode) {
                        Canvas.gameScr.tfChat.clear();
                    } else if (Canvas.currentScreen.right != null && Canvas.currentScreen.right.caption.equals("X\u00f3a")) {
                        Canvas.currentScreen.right.action.perform();
                    }
                } else {
                    Canvas.instance.keyPressed(48);
                }
                break;
            case 10:
                Canvas.instance.keyPressed(48);
                break;
        }
    }

    private void setKeyPressed(int index) {
        if (index == 2) {
            // Stores the time in units of 10 ms; updateKey compares it on release to tell a tap
            // from a hold.
            timeChangeMode = System.currentTimeMillis() / 10;
            isChangeMode = true;
        } else {
            Canvas.instance.keyPressed(keyMapReleased[index]);
        }
    }

    /**
     * Empty, so the text pad sends no key releases.
     */
    private void setKeyReleasedABC(int index) {
    }

    private void setKeyReleased(int index) {
        // The mode key has no release code; the length check keeps the lookup inside
        // keyMapReleased.
        if (index != 2 && index < keyMapReleased.length) {
            Canvas.instance.keyReleased(keyMapReleased[index]);
        }
    }

    public void update() {
        if (isABC) {
            updateKeyABC();
        } else {
            updateKey();
        }
    }

    private void updateKeyABC() {
        // The pointer flags are cleared once handled, so one touch is pressed and released only
        // once.
        if (Canvas.isPointer(xA, yA, w, h)) {
            if (Canvas.isPointerDown) {
                // Row-major cell index. Example: with wA 60 and hA 35, a touch 130 px right and 40
                // px down from the origin is column 2, row 1, so index 6.
                int index = (Canvas.px - xA) / wA;
                indexClick = index + (Canvas.py - yA) / hA * numKeyW;
                setKeyPressedABC(indexClick);
                Canvas.isPointerDown = false;
                Canvas.isPointerClick = false;
            }
            if (Canvas.isPointerClick) {
                if (indexClick != -1) {
                    setKeyReleasedABC(indexClick);
                    indexClick = -1;
                    Canvas.isPointerClick = false;
                }
            }
        }
    }

    private void updateKey() {
        // The release of the mode key decides what the press meant.
        if (isChangeMode) {
            if (Canvas.isPointerClick) {
                isChangeMode = false;
                // More than 40 units (over 400 ms) cycles TField's mode and relabels the text pad.
                // A shorter tap opens the text pad and resets indexClick, so the release check
                // below sends nothing.
                if ((System.currentTimeMillis() / 10) - timeChangeMode > 40) {
                    TField.setMode();
                    setTextMode();
                } else {
                    indexClick = -1;
                    VirTualKeyB.isABC = true;
                }
            }
        }
        if (Canvas.isPointer(x, y, w, h)) {
            if (Canvas.isPointerDown) {
                int index = (Canvas.px - x) / wO;
                indexClick = index + (Canvas.py - y) / hO * numW;
                setKeyPressed(indexClick);
                Canvas.isPointerDown = false;
                Canvas.isPointerClick = false;
            }
            if (Canvas.isPointerClick) {
                if (indexClick != -1) {
                    setKeyReleased(indexClick);
                    indexClick = -1;
                    Canvas.isPointerClick = false;
                }
            }
        }
    }

    private void setTextMode() {
        // Modes not listed here leave print unchanged.
        switch (TField.mode) {
            case 3:
                print = print123;
                break;
            case 2:
                print = printABC;
                break;
            case 0:
            case 1:
                print = printabc;
                break;
        }
    }

    public void paint(Graphics g) {
        // Cancels any current translation so the keypad coordinates are absolute.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        if (isABC) {
            paintABC(g);
        } else {
            paintKey(g);
        }
    }

    private void paintABC(Graphics g) {
        g.setClip(xA, yA, w, h);
        g.setColor(0xe5f4fb);
        g.fillRect(xA, yA, w, h);
        g.setColor(1);
        g.drawRect(xA, yA, w - 1, h - 1);
        // noi dung
        for (int i = 1; i < numKeyW; i++) {
            g.fillRect(xA + wA * i, yA, 1, h);
        }
        for (int i = 1; i < numHeyH; i++) {
            g.fillRect(xA, yA + hA * i, w, 1);
        }
        // The loop is bounded by printABC's 12 entries, but the labels come from print, which
        // setTextMode points at one of the three 12-entry arrays.
        for (int i = 0; i < printABC.length; i++) {
            // The clip extends 5 px above the cell because labels are drawn 5 px above the cell
            // centre.
            g.setClip(xA + (i % numKeyW) * (wA), yA + (i / numKeyW) * (hA) - 5, wA, hA + 5);
            if (indexClick == i) {
                g.setColor(0xFBFC8A);
                // The highlight is inset by 1 px so the grid lines stay visible.
                g.fillRect(xA + (i % numKeyW) * (wA) + 1, yA + (i / numKeyW) * (hA) + 1, wA - 2, hA - 2);
            }
            Font.borderFont.drawString(g, print[i], xA + (i % numKeyW) * (wA) + wA / 2,
                    yA + (i / numKeyW) * (hA) - 5 + hA / 2, 2);
        }
    }

    public void paintKey(Graphics g) {
        g.setClip(x, y, w, h);
        g.setColor(0xe5f4fb);
        g.fillRect(x, y, w, h);
        g.setColor(1);
        g.drawRect(x, y, w - 1, h - 1);
        // noi dung
        for (int i = 1; i < numW; i++) {
            g.fillRect(x + wO * i, y, 1, h);
        }
        for (int i = 1; i < numH; i++) {
            g.fillRect(x, y + hO * i, w, 1);
        }
        for (int i = 0; i < printA.length; i++) {
            if (indexClick == i) {
                g.setColor(0xFBFC8A);
                g.fillRect(x + (i % numW) * (wO) + 1, y + (i / numW) * (hO) + 1, wO - 2, hO - 2);
            }

            // The mode cell shows the current mode name from TField.modeNotify instead of its own
            // label.
            if (printA[i].equals("ABC")) {
                Font.borderFont.drawString(g, TField.modeNotify[TField.mode],
                        x + (i % numW) * (wO) + wO / 2, y + (i / numW) * (hO)
                                - 5 + hO / 2, 2);
            } else if (printA[i].equals("Top")) {
                // Each arrow is frame 0 of arrow2 drawn at the cell centre; only the argument
                // after y changes between directions.
                VirTualKeyB.arrow2.drawFrame(0, x + (i % numW) * (wO) + wO / 2, y + (i / numW) * (hO) + hO / 2, 4, 3, g);
            } else if (printA[i].equals("Down")) {
                VirTualKeyB.arrow2.drawFrame(0, x + (i % numW) * (wO) + wO / 2, y + (i / numW) * (hO) + hO / 2, 7, 3, g);
            } else if (printA[i].equals("Left")) {
                VirTualKeyB.arrow2.drawFrame(0, x + (i % numW) * (wO) + wO / 2, y + (i / numW) * (hO) + hO / 2, 0, 3,
                        g);
            } else if (printA[i].equals("Right")) {
                VirTualKeyB.arrow2.drawFrame(0, x + (i % numW) * (wO) + wO / 2, y + (i / numW) * (hO) + hO / 2, 2, 3, g);
            } else {
                Font.borderFont.drawString(g, printA[i], x + (i % numW) * (wO) + wO / 2,
                        y + (i / numW) * (hO) - 5 + hO / 2, 2);
            }
        }
    }
}
