/*
 * Hands out controls, either all at once or looked up by type name.
 */
package javax.microedition.media;

public interface Controllable {
    Control[] getControls();

    Control getControl(String controlType);
}
