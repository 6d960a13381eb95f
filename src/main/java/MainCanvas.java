/*
 * Holds the three screen objects and forwards key events and paint calls to whichever Panel is
 * currentScreen. It drives a fixed-rate loop on its own thread that updates, repaints and sleeps.
 * Screens switch by reassigning currentScreen and by setting frameDelay, lastKey and frameCounter
 * directly.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends FullCanvas implements Runnable {
    GameMIDlet midlet;

    Panel currentScreen;
    public int lastKey = 0;
    public int frameCounter = 0;
    public int frameDelay;
    HallScreen hallScreen;
    ScreenController screenController;
    GameScreen gameScreen;
    Thread thread;

    public MainCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        this.hallScreen = new HallScreen(this);
        this.screenController = new ScreenController(this);
        this.gameScreen = new GameScreen(this);
        new NetworkThread();
        // This must come before the thread starts: the loop calls currentScreen at once, and
        // showSplash is what first sets it.
        this.screenController.showSplash();
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void run() {
        while (true) {
            tickCounter();
            long startTime = System.currentTimeMillis();
            forwardHeldKey(this.lastKey);
            updateScreen();
            repaint();
            serviceRepaints();
            long takeTime;
            long timeGo;
            // Sleep for the rest of the frame, at least 2 ms
            if ((takeTime = System.currentTimeMillis() - startTime) < this.frameDelay) {
                // For example, a frameDelay of 200 with 30 ms of work sleeps 170 ms; 250 ms of
                // work sleeps only 2.
                timeGo = this.frameDelay - takeTime;
            } else {
                timeGo = 2L;
            }
            try {
                synchronized (this) {
                    Thread.sleep(timeGo);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Counts up to 10000 and then wraps to 0; showLoading sets -1 so that the next tick reads 0.
     */
    private void tickCounter() {
        if (this.frameCounter < 10000) {
            this.frameCounter++;
            return;
        }
        this.frameCounter = 0;
    }

    final void updateScreen() {
        this.currentScreen.onUpdate();
    }

    public final void forwardHeldKey(int key) {
        this.currentScreen.onKeyHeld(key);
    }

    public final void keyPressed(int key) {
        this.currentScreen.onKeyPress(key);
        this.lastKey = key;
    }

    public final void keyReleased(int key) {
        // -1000 marks that no key is held; the loop still forwards it to onKeyHeld every frame.
        this.lastKey = -1000;
    }

    /**
     * Passes -1000 straight through instead of calling getGameAction, which rejects codes that are
     * not valid keys.
     */
    public final int translateKey(int key) {
        int ret = -1000;
        if (key != -1000) {
            ret = getGameAction(key);
        }
        return ret;
    }

    public final void paint(Graphics g) {
        this.currentScreen.paint(g);
        g.setColor(255, 0, 0);
        // Overlays NetworkThread.ticker.seconds in red at the top-left after every screen paint.
        g.drawString(new StringBuffer().append("time=").append(NetworkThread.ticker.seconds).toString(), 0, 0, 0);
    }

    public final void releaseAllResources() {
        this.screenController.releaseImages();
        this.hallScreen.clearResources();
        this.gameScreen.releaseImages();
    }


    /**
     * Draws one frame of a horizontal image strip by clipping to a window frameWidth wide and
     * shifting the strip left by frame*frameWidth. For example, width 16 and frame 3 put columns
     * 48 to 63 in the window. The full-screen clip is restored afterwards.
     */
    public final void drawStripFrame(Graphics g, int drawStartX, int drawStartY, int frameWidth, Image strip, int frame) {
        g.setClip(drawStartX, drawStartY, frameWidth, strip.getHeight());
        g.drawImage(strip, drawStartX - frame * frameWidth, drawStartY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, getWidth(), getHeight());
    }
}
