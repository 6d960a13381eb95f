/*
 * Base class whose update, paint, key-press and key-held hooks do nothing until a subclass
 * overrides them.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Panel {
    void onUpdate() {
    }

    public void paint(Graphics g) {
    }

    public void onKeyHeld(int keyCode) {
    }

    void onKeyPress(int keyCode) {
    }
}
