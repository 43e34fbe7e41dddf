/*
 * Converts ints to and from 4 big-endian bytes, and builds control messages stamped with the
 * current time.
 */
package app.util;

import app.session.ConnectionMessage;

// Big-endian int conversion for the socket headers and markers, and new control messages.
public final class EventFactory {

    public static int toInt(int offset, byte[] bytes) {
        // The & 0xff stops negative bytes from sign-extending over the higher bits. For example,
        // the bytes 0x01 0x02 0x03 0x04 give 0x01020304. offset must leave four bytes in the
        // array.
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    public static byte[] toBytes(int value) {
        // Each cast keeps only the low 8 bits of the shifted value, so the most significant byte
        // comes first.
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    // A message of the given type (1 hello, 2 stream parameters, 3 bye), stamped with the time in seconds.
    public static ConnectionMessage create(int type) {
        ConnectionMessage message = new ConnectionMessage();
        message.type = type;
        // Milliseconds divided by 1000 give whole seconds, truncated, which fit in an int.
        message.timestamp = (int) (System.currentTimeMillis() / 1000);
        return message;
    }
}
