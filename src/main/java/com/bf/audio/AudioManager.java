/*
 * Lazily creates one shared AudioManager on the first getInstance call and hands out its single
 * Music, which is built for the bundled MIDI resource.
 */
package com.bf.audio;

/**
 * 游戏的声音.
 */
public final class AudioManager {

    private static AudioManager instance;

    private final Music music = new Music("/music.mid", "audio/midi");

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public Music getMusic() {
        return this.music;
    }
}
