/*
 * Starts the game: the constructor builds a MainCanvas bound to this MIDlet, and startApp first
 * lets the Gateway-URL application property, when present, replace ServerClient.gatewayUrl, then
 * shows that canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 游戏入口 MIDlet。
 */
public class GameMIDlet extends MIDlet {
    MainCanvas gameCanvas;

    /**
     * 当前 MIDlet 的显示实例，startApp 里切到 gameCanvas。
     */
    Display display = Display.getDisplay(this);

    public GameMIDlet() {
        gameCanvas = new MainCanvas(this);
    }

    /**
     * 把游戏画布设为当前显示。
     */
    public final void startApp() throws MIDletStateChangeException {
        // When the property is absent, gatewayUrl keeps whatever value it already holds.
        if (getAppProperty("Gateway-URL") != null)
            ServerClient.gatewayUrl = getAppProperty("Gateway-URL");
        display.setCurrent( gameCanvas);
    }

    public final void pauseApp() {
    }

    public final void destroyApp( boolean flag) throws MIDletStateChangeException {
    }

    /**
     * 关闭当前 MIDlet。
     */
    public final void quit(){
        // destroyApp is empty, so nothing is released before the MIDlet reports itself destroyed.
        notifyDestroyed();
    }
}
