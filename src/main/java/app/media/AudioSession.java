/*
 * Holds one audio stream's state: the game, its AudioWriter, a new FieldWriter(0), and mode and
 * time fields the constructor leaves at zero.
 */
package app.media;

import com.game.core.GameBean;

public final class AudioSession {

    public final AudioWriter writer;
    public int mode;
    public long baseTime;
    public long lastTime;
    public final GameBean game;
    public final FieldWriter buffer;

    public AudioSession(GameBean game,
                  AudioWriter audioWriter) {
        this.game = game;
        this.writer = audioWriter;
        this.buffer = new FieldWriter(0);
    }

}
