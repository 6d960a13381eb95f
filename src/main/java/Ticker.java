public final class Ticker implements Runnable {

    private volatile boolean paused = false;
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

            while (paused) {
                // 每秒计时一次
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException exception) {
                }

                synchronized (this) {
                    if (paused) {
                        seconds++;
                    }
                }
            }
        }
    }

    public final synchronized void restart() {
        seconds = 0;
        paused = true;
    }

    public final void pause() {
        paused = false;
    }
}
