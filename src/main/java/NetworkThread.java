/*
 * Sends queued command numbers to the server one at a time on its own thread, which the
 * constructor starts. Commands are kept as decimal strings in the shared GameConfig.commandQueue.
 * enqueueCommand and clearQueue lock the class object, as the loop does when it takes the head,
 * and each command taken goes to ServerClient.sendRequest.
 */
import java.util.Vector;

public final class NetworkThread implements Runnable {
	public static String serverUrl = "http://203.0.113.1";
	public Thread thread;
	private boolean running = true;
	static ProtocolDecoder protocolDecoder;
	static String userId;
	private byte currentCommand = -1;
	private ServerClient serverClient;
	static Ticker ticker;

	public NetworkThread() {
		protocolDecoder = new ProtocolDecoder();
		GameConfig.commandQueue = new Vector();
		this.serverClient = ServerClient.getInstance();
		ticker = new Ticker();
		this.thread = new Thread(this);
		this.thread.start();
	}

	public static final synchronized void clearQueue() {
		if (GameConfig.commandQueue == null) {
			return;
		}
		GameConfig.commandQueue.removeAllElements();
	}

	public static final synchronized void enqueueCommand(byte cmd) {
		if (GameConfig.commandQueue == null) {
			GameConfig.commandQueue = new Vector();
		}
		// Command 11 replaces the head of the queue unless the queue is empty or the head is 15 or
		// 16; for example ["5","9"] becomes ["11","9"].
		if (cmd == 11) {
			byte lastCmd = -1;
			if (GameConfig.commandQueue.size() != 0) {
				lastCmd = (byte) Integer.parseInt((String) GameConfig.commandQueue.elementAt(0));
			}

			if ((GameConfig.commandQueue.size() >= 1) && (lastCmd != 16) && (lastCmd != 15)) {
				GameConfig.commandQueue.removeElementAt(0);
				GameConfig.commandQueue.insertElementAt(String.valueOf(11), 0);
			} else {
				GameConfig.commandQueue.addElement(String.valueOf(cmd));
			}

			return;
		}
		// Commands 15, 16 and 12 discard all pending commands; any other command is dropped while
		// three already wait.
		if ((cmd == 15) || (cmd == 16) || (cmd == 12)) {
			GameConfig.commandQueue.removeAllElements();
			GameConfig.commandQueue.addElement(String.valueOf(cmd));
		} else if (GameConfig.commandQueue.size() < 3) {
			GameConfig.commandQueue.addElement(String.valueOf(cmd));
		}
	}

	public final void run() {
		while (this.running) {
			// The size is polled every 20 ms without the lock, so it is checked again inside it.
			while (GameConfig.commandQueue.size() == 0) {
				try {
					Thread.sleep(20L);
				} catch (InterruptedException ex) {
				}
			}

			// Taken under the queue's lock, so that no command queued or cleared meanwhile is lost
			synchronized (NetworkThread.class) {
				if (GameConfig.commandQueue.size() == 0)
					continue;
				this.currentCommand = (byte) Integer.parseInt((String) GameConfig.commandQueue
						.firstElement());
				GameConfig.commandQueue.removeElementAt(0);
			}

			// Answers to commands 1, 2, 5 and 9 carry names, so only those are read as UTF-8.
			if ((this.currentCommand == 2) || (this.currentCommand == 5)
					|| (this.currentCommand == 9) || (this.currentCommand == 1)) {
				GameConfig.useUtf8 = true;
			} else {
				GameConfig.useUtf8 = false;
			}
			this.serverClient.sendRequest(this.currentCommand);
		}
	}

	/**
	 * Left-pads with zeros to len characters: zeroPad(7, 3) gives "007", and longer numbers are
	 * returned unchanged.
	 */
	static final String zeroPad(int num, int len) {
		String s = null;
		for (s = String.valueOf(num); s.length() < len; s = new StringBuffer().append("0").append(s).toString())
			;
		return s;
	}
}
