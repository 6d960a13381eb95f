/*
 * Checks how NetworkThread.enqueueCommand fills the shared static GameConfig.commandQueue, which
 * holds each command as its decimal string. A fourth ordinary command is dropped, 11 replaces the
 * head unless the head is 16, and 16 or 12 leave only themselves in the queue.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules of NetworkThread's command queue. */
class QueueTest {
    @BeforeEach
    void emptyQueue() {
        // A fresh Vector for each test, since the static queue would otherwise keep the commands
        // the previous test left.
        GameConfig.commandQueue = new Vector();
    }

    static void enqueue(int... commands) {
        for (int command : commands) {
            NetworkThread.enqueueCommand((byte) command);
        }
    }

    static void assertQueue(String... expected) {
        assertEquals(Arrays.asList(expected), GameConfig.commandQueue);
    }

    @Test
    void ordinaryCommandsAreDroppedOnceThreeWait() {
        enqueue(5, 9, 4, 3);
        assertQueue("5", "9", "4");
    }

    @Test
    void boardUpdateReplacesTheHeadUnlessItEndsTheGame() {
        enqueue(11);
        assertQueue("11");
        GameConfig.commandQueue = new Vector();
        enqueue(10, 9, 11);
        // 10 at the head gives way to 11, and 9 stays behind it.
        assertQueue("11", "9");
        GameConfig.commandQueue = new Vector();
        enqueue(16, 11);
        assertQueue("16", "11");
    }

    @Test
    void gameEndAndPointsFlushTheQueue() {
        enqueue(10, 11, 16);
        assertQueue("16");
        enqueue(12);
        assertQueue("12");
    }
}
