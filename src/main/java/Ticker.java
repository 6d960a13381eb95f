/**
 * Counts whole seconds on its own thread while enabled: restart zeroes seconds and starts
 * counting, and stop halts it. The worker polls every 30 ms while idle and then adds one per 1000
 * ms sleep, and ServerClient uses a shared instance to time each post.
 */
public final class Ticker implements Runnable {

    private volatile boolean counting = false;
    private volatile boolean running = true;
    public volatile int seconds = 0;
    private Thread worker;

    public Ticker() {
        worker = new Thread(this);
        worker.start();
    }

    public final void run() {
        while (running) {
            try {
                Thread.sleep(30);
            } catch (Exception exception) {
            }

            while (counting) {
                // 每秒计时一次
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException exception) {
                }

                synchronized (this) {
                    // Checked again after the sleep, so a stop during that second adds nothing.
                    if (counting) {
                        seconds++;
                    }
                }
            }
        }
    }

    public final synchronized void restart() {
        seconds = 0;
        counting = true;
    }

    public final void stop() {
        counting = false;
    }
}
