package effect;

import java.util.Vector;

/**
 * One animation frame: its PartFrames, either as one list or split by layer.
 */
public class FrameEff {
    public Vector listPart;
    public Vector listPartBottom;
    public Vector listPartTop;

    /**
     * A frame built from one list leaves listPartBottom and listPartTop null.
     */
    public FrameEff(Vector listPart) {
        this.listPart = listPart;
    }

    /**
     * listPart then holds both layers, bottom parts first.
     */
    public FrameEff(Vector listPartBottom, Vector listPartTop) {
        this.listPartBottom = listPartBottom;
        this.listPartTop = listPartTop;
        // This is a new Vector holding the same PartFrame objects, so changing a part changes it
        // in every list.
        listPart = new Vector();
        for (int i = 0; i < listPartBottom.size(); i++) {
            listPart.addElement(listPartBottom.elementAt(i));
        }
        for (int i = 0; i < listPartTop.size(); i++) {
            listPart.addElement(listPartTop.elementAt(i));
        }
    }

    public Vector getListPartPaint() {
        return listPart;
    }
}
