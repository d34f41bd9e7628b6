package com.talsara.buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SyncronizedCircularBufferTest {

    /** Samples stored across the end of the ring come back whole and in order, also with an odd size; a store past the free space throws and keeps what was stored; recycle empties it. */
    @Test
    public void wrapsAroundAndRefusesOverflow() throws Exception {
        SyncronizedCircularBuffer buffer = new SyncronizedCircularBuffer(10);
        buffer.store(new short[]{1, -2, 0x1234}, 3);
        short[] first = new short[3];
        assertEquals(3, buffer.read(first));
        assertArrayEquals(new short[]{1, -2, 0x1234}, first);

        // 8 bytes from byte 6 of 10: the third sample is the first past the wrap.
        buffer.store(new short[]{4, -5, 6, Short.MIN_VALUE}, 4);
        short[] second = new short[6];
        assertEquals(4, buffer.read(second));
        assertArrayEquals(new short[]{4, -5, 6, Short.MIN_VALUE, 0, 0}, second);
        assertEquals(0, buffer.read(second));

        try {
            buffer.store(new short[]{1, 2, 3, 4, 5}, 5);
            fail("a store larger than the free space must throw");
        } catch (Exception expected) {
            assertEquals("Buffer overflow!!", expected.getMessage());
        }
        buffer.recycle();
        assertEquals(0, buffer.read(second));

        // an overflow keeps what was stored before it
        buffer = new SyncronizedCircularBuffer(10);
        try {
            buffer.store(new short[]{1, 2, 3, 4, 5}, 5);
            fail("a store larger than the free space must throw");
        } catch (Exception expected) {
            assertEquals("Buffer overflow!!", expected.getMessage());
        }
        short[] kept = new short[5];
        assertEquals(4, buffer.read(kept));
        assertArrayEquals(new short[]{1, 2, 3, 4, 0}, kept);

        // an odd size: a sample whose two bytes straddle the end of the ring
        buffer = new SyncronizedCircularBuffer(9);
        buffer.store(new short[]{1, 2, 3, 4}, 4);
        assertEquals(4, buffer.read(new short[4]));
        buffer.store(new short[]{5, 6}, 2);
        short[] straddled = new short[2];
        assertEquals(2, buffer.read(straddled));
        assertArrayEquals(new short[]{5, 6}, straddled);
    }
}
