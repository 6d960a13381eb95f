import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends FullCanvas implements Runnable {
    GameMIDlet midlet;

    Panel currentScreen;
    public int lastKey = 0;
    public int frameCounter = 0;
    public int frameDelay;
    HallScreen imageManager;
    ScreenController screenController;
    GameScreen menuActions;
    Thread thread;

    public MainCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        this.imageManager = new HallScreen(this);
        this.screenController = new ScreenController(this);
        this.menuActions = new GameScreen(this);
        new NetworkThread();
        this.screenController.showSplash();
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void run() {
        while (true) {
            tickCounter();
            long startTime = System.currentTimeMillis();
            forwardScrollKey(this.lastKey);
            updateGame();
            repaint();
            serviceRepaints();
            long takeTime;
            long timeGo;
            // Sleep for the rest of the frame, at least 2 ms
            if ((takeTime = System.currentTimeMillis() - startTime) < this.frameDelay) {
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


    private void tickCounter() {
        if (this.frameCounter < 10000) {
            this.frameCounter++;
            return;
        }
        this.frameCounter = 0;
    }

    final void updateGame() {
        this.currentScreen.onUpdate();
    }

    public final void forwardScrollKey(int key) {
        this.currentScreen.onKeyPress(key);
    }

    public final void keyPressed(int key) {
        this.currentScreen.onKeyRelease(key);
        this.lastKey = key;
    }

    public final void keyReleased(int key) {
        this.lastKey = -1000;
    }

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
        g.drawString(new StringBuffer().append("time=").append(NetworkThread.connection.seconds).toString(), 0, 0, 0);
    }

    public final void releaseAllResources() {
        this.screenController.releaseImages();
        this.imageManager.clearResources();
        this.menuActions.releaseImages();
    }


    public final void drawScrollingImage(Graphics g, int drawStartX, int drawStartY, int animationRange, Image animation, int turnAround) {
        g.setClip(drawStartX, drawStartY, animationRange, animation.getHeight());
        g.drawImage(animation, drawStartX - turnAround * animationRange, drawStartY, 20);
        g.setClip(0, 0, getWidth(), getHeight());
    }
}
