/*
 * Turns a media packet into bytes and back through BinaryBuffer, with the layout chosen by kind.
 * Kind 0 carries one flags value, a timestamp and a payload. Kind 1 carries a count, then that
 * many Sample records. Both directions handle the fields in the same order. Any other kind encodes
 * only the kind itself.
 */
package app.media;

import app.io.BinaryBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Vector;

public final class Packet {

    public byte[] payload = new byte[0];
    public Vector<Sample> entries = new Vector<>();
    public long timestamp;
    public int kind;
    public int flags;

    public final byte[] serialize() {
        BinaryBuffer buffer = new BinaryBuffer(0, 0);
        buffer.writeInt(kind);
        if (kind == 0) {
            buffer.writeInt(flags);
            // ByteBuffer is big-endian by default; its array goes straight into chunks, so length
            // is raised by hand to keep the total in step.
            ByteBuffer longBytes = ByteBuffer.allocate(8);
            longBytes.putLong(timestamp);
            ((Vector) buffer.chunks).add(longBytes.array());
            buffer.length += 8;
            buffer.writeBytes(payload);
        } else if (kind == 1) {
            int count = entries.size();
            buffer.writeInt(count);
            for (int i = 0; i < count; i++) {
                buffer.writeInt(entries.get(i).flags);
                ByteBuffer longBytes = ByteBuffer.allocate(8);
                longBytes.putLong(entries.get(i).timestamp);
                ((Vector) buffer.chunks).add(longBytes.array());
                buffer.length += 8;
                buffer.writeBytes(entries.get(i).data);
            }
        }
        return buffer.toByteArray();
    }

    public final void deserialize(byte[] payload) {
        BinaryBuffer buffer = new BinaryBuffer(payload);
        kind = buffer.readInt();
        if (kind == 0) {
            flags = buffer.readInt();
            ByteBuffer longBytes = ByteBuffer.allocate(8);
            longBytes.put(buffer.data, buffer.position, 8);
            ((Buffer) longBytes).flip();
            buffer.position += 8;
            timestamp = longBytes.getLong();
            this.payload = buffer.readBytes();
        } else if (kind == 1) {
            int count = buffer.readInt();
            // A new Vector replaces earlier entries, so decoding twice does not pile up samples.
            entries = new Vector<>();
            for (int i = 0; i < count; i++) {
                Sample sample = new Sample();
                sample.flags = buffer.readInt();
                ByteBuffer longBytes = ByteBuffer.allocate(8);
                longBytes.put(buffer.data, buffer.position, 8);
                ((Buffer) longBytes).flip();
                buffer.position += 8;
                sample.timestamp = longBytes.getLong();
                sample.data = buffer.readBytes();
                entries.add(sample);
            }
        }
    }
}
