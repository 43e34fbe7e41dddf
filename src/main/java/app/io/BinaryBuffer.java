/*
 * Serializes and parses the control messages. PacketTask fills a write-form buffer and sends
 * toByteArray, while the read form walks an array field by field from position.
 */
package app.io;

import app.util.EventFactory;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

// Big-endian buffer. Write form: chunks collected, toByteArray() gives the length then the body.
// Read form: reads ints, length-prefixed bytes and UTF-8 strings from data at position.
public final class BinaryBuffer {

    public Vector<byte[]> chunks = new Vector<>();
    public int length;
    public byte[] data;
    public int position;

    public BinaryBuffer(int position, int length) {
        this.position = position;
        this.length = length;
    }

    public BinaryBuffer(byte[] data) {
        this.data = data;
    }

    public void writeInt(int value) {
        chunks.add(EventFactory.toBytes(value));
        // Every chunk added must also be counted in length, because toByteArray sizes its array
        // from length.
        length += 4;
    }

    public void writeBytes(byte[] bytes) {
        // A null array is written as a zero-length field, so readBytes gives back an empty array.
        if (bytes == null) bytes = new byte[0];
        writeInt(bytes.length);
        chunks.add(bytes);
        length += bytes.length;
    }

    public void writeString(String text) {
        writeBytes(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] toByteArray() {
        // Example: writeInt(7) then writeString("ab") give length 10, so the result is 14 bytes.
        byte[] out = new byte[4 + length];
        System.arraycopy(EventFactory.toBytes(length), 0, out, 0, 4);
        int offset = 4;
        for (byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, out, offset, chunk.length);
            offset += chunk.length;
        }
        return out;
    }

    /**
     * In the read form position starts at 0, so reading a toByteArray result first yields its
     * length prefix.
     */
    public int readInt() {
        int value = EventFactory.toInt(position, data);
        position += 4;
        return value;
    }

    public byte[] readBytes() {
        int count = readInt();
        byte[] bytes = new byte[count];
        System.arraycopy(data, position, bytes, 0, count);
        position += count;
        return bytes;
    }

    public String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }
}
