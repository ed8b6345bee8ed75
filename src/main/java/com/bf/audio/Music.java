/*
 * Plays one bundled resource through an MMAPI Player that is built lazily and then reused. The
 * first play builds and prefetches the player; every play then seeks and sets the volume. Any
 * exception marks the music as failed and closes the player, and from then on each play returns at
 * once. stop and getState act on whatever player currently exists.
 */
package com.bf.audio;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 一段音乐, 用 javax.microedition.media.Player 播放. 没有声音设备或播放出错时保持安静, 游戏照常进行.
 */
public final class Music {

    private final String resource;
    private final String type;
    private Player player;
    private boolean failed;

    Music(String resource, String type) {
        this.resource = resource;
        this.type = type;
    }

    /** 从 start 秒开始, 以音量 volume(0-100) 播放 */
    public void play(int start, int volume) {
        try {
            if (this.player == null) {
                // After a failure, player is null and failed is true, so a new player is never
                // built again.
                if (this.failed) {
                    return;
                }
                InputStream in = Music.class.getResourceAsStream(this.resource);
                this.player = Manager.createPlayer(in, this.type);
                this.player.realize();
                this.player.prefetch();
            }
            // Media time is in microseconds, so a start of 3 becomes 3,000,000.
            this.player.setMediaTime(start * 1000000L);
            VolumeControl volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
            // A device may offer no volume control; in that case the current level is left as it
            // is.
            if (volumeControl != null) {
                volumeControl.setLevel(volume);
            }
            this.player.start();
        } catch (Exception e) {
            // 没有声音设备(MediaException)或数据有误: 不再尝试
            this.failed = true;
            close();
        }
    }

    public void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (Exception e) {
                // A player that fails to stop is dropped, so the next play builds a new one;
                // failed stays false in this case.
                close();
            }
        }
    }

    /** Player 的状态; 播完一遍后为 PREFETCHED, 没有播放器时为 CLOSED */
    public int getState() {
        return this.player == null ? Player.CLOSED : this.player.getState();
    }

    private void close() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }
}
