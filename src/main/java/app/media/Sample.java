/*
 * One timed entry of a kind-1 Packet: flags, a microsecond timestamp and the sample bytes.
 */
package app.media;

public final class Sample {
    public int flags;
    public long timestamp;
    public byte[] data;
}
