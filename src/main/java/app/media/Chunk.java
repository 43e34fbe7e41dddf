package app.media;

public final class Chunk {
    public int type;
    public byte[] payload;
}
