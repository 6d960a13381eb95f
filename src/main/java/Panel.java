import javax.microedition.lcdui.Graphics;

public abstract class Panel {
    void onUpdate() {
    }

    public void paint(Graphics g) {
    }

    public void onKeyPress(int keyCode) {
    }

    void onKeyRelease(int keyCode) {
    }
}
