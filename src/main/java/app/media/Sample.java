package app.media;

public final class Sample {
    public int trackIndex;
    public long timestamp;
    public byte[] data;
}
