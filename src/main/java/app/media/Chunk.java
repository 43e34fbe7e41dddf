/*
 * Carries one block of audio codec output and its byte count; the recorder queues it by timestamp.
 */
package app.media;

public final class Chunk {
    public int size;
    public byte[] payload;
}
