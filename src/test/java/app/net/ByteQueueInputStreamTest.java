/*
 * Tests a blocking stream fed with byte chunks from other threads. A read waits until a chunk is
 * appended. An interrupted read returns -1. End of stream comes only after end() and once every
 * queued byte has been read. Closing the stream wakes a blocked reader with -1.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class ByteQueueInputStreamTest {

    @Test(timeout = 5000)
    public void readWaitsForAChunkAndEndsOnlyOnceEndedAndDrained() throws InterruptedException {
        ByteQueueInputStream in = new ByteQueueInputStream();
        later(() -> in.append(new byte[] {7}));
        assertEquals(7, in.read());
        // A lambda can't assign a local, so the reader thread stores its result in this
        // one-element array for the assertion after join.
        int[] interrupted = new int[1];
        Thread reader = new Thread(() -> interrupted[0] = in.read());
        reader.start();
        Thread.sleep(200);
        reader.interrupt();
        reader.join();
        assertEquals("an interrupted read gives no chunk twice", -1, interrupted[0]);

        in.append(new byte[] {8, 9});
        in.end();
        assertEquals(8, in.read());
        // Only the 9 is left of the chunk {8, 9}, so this 4-byte read returns 1.
        assertEquals(1, in.read(new byte[4], 0, 4));
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(new byte[4], 0, 4));
        assertEquals(0, in.skip(5));
    }

    @Test(timeout = 5000)
    public void closeWakesAWaitingReadWithEndOfStream() {
        ByteQueueInputStream in = new ByteQueueInputStream();
        later(() -> {
            try {
                in.close();
            } catch (IOException e) {
            }
        });
        assertEquals(-1, in.read());
        in.append(new byte[] {1});
        // After close, the appended byte is never delivered and the read still gives -1.
        assertEquals(-1, in.read(new byte[4], 0, 4));
    }

    /**
     * Runs the action on a new thread after 200 ms, so the calling thread is already blocked in
     * read when the action fires.
     */
    private static void later(Runnable action) {
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            action.run();
        }).start();
    }
}
