import java.util.Vector;

public final class NetworkThread implements Runnable {
	public static String serverUrl = "http://203.0.113.1";
	public Thread thread;
	private boolean running = true;
	static ProtocolDecoder sceneManager;
	static String statusText;
	private byte currentCommand = -1;
	private ServerClient messageHandler;
	static Ticker connection;

	public NetworkThread() {
		sceneManager = new ProtocolDecoder();
		// Replaces any queue built earlier, dropping commands queued before this thread was
		// created.
		GameData.commandQueue = new Vector();
		this.messageHandler = ServerClient.getInstance();
		connection = new Ticker();
		this.thread = new Thread(this);
		this.thread.start();
	}

	public static final void clearQueue() {
		if (GameData.commandQueue == null) {
			return;
		}
		GameData.commandQueue.removeAllElements();
	}

	public static final synchronized void enqueueCommand(byte cmd) {
		if (GameData.commandQueue == null) {
			GameData.commandQueue = new Vector();
		}
		if (cmd == 11) {
			byte lastCmd = -1;
			if (GameData.commandQueue.size() != 0) {
				// The queue holds command bytes as decimal Strings. Command 11 replaces the head
				// of a non-empty queue unless the head is 15 or 16; otherwise it is appended.
				lastCmd = (byte) Integer.parseInt((String) GameData.commandQueue.elementAt(0));
			}

			if ((GameData.commandQueue.size() >= 1) && (lastCmd != 16) && (lastCmd != 15)) {
				GameData.commandQueue.removeElementAt(0);
				GameData.commandQueue.insertElementAt(String.valueOf(11), 0);
			} else {
				GameData.commandQueue.addElement(String.valueOf(cmd));
			}

			return;
		}
		// Commands 15, 16 and 12 flush everything queued and become the only entry. Any other
		// command is dropped once three are waiting.
		if ((cmd == 15) || (cmd == 16) || (cmd == 12)) {
			GameData.commandQueue.removeAllElements();
			GameData.commandQueue.addElement(String.valueOf(cmd));
		} else if (GameData.commandQueue.size() < 3) {
			GameData.commandQueue.addElement(String.valueOf(cmd));
		}
	}

	public final void run() {
		while (this.running) {
			// Polls every 20 ms while the queue is empty.
			while (GameData.commandQueue.size() == 0) {
				try {
					Thread.sleep(20L);
				} catch (InterruptedException ex) {
				}
			}

			this.currentCommand = (byte) Integer.parseInt((String) GameData.commandQueue
					.firstElement());
			GameData.commandQueue.removeElementAt(0);

			// pollRequest is true only for commands 1, 2, 5 and 9.
			if ((this.currentCommand == 2) || (this.currentCommand == 5)
					|| (this.currentCommand == 9) || (this.currentCommand == 1)) {
				GameData.pollRequest = true;
			} else {
				GameData.pollRequest = false;
			}
			this.messageHandler.sendRequest(this.currentCommand);
		}
	}

	static final String zeroPad(int num, int len) {
		String s = null;
		// zeroPad(7, 3) gives "007". A number already len digits or longer is returned unchanged.
		for (s = String.valueOf(num); s.length() < len; s = new StringBuffer().append("0").append(s).toString())
			;
		return s;
	}
}
