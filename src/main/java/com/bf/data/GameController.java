/*
 * Keeps game progress (save flag, level, money, random mode) in one lazily created instance and
 * stores it in a single record-store record together with SaveSlots. The first getInstance reads
 * that record, which also fills SaveSlots. Every setter writes the whole record again right away.
 * The bytes written by save must match read field by field: four progress fields, then the
 * SaveSlots block. Storage and stream errors come out as a RuntimeException that carries the
 * original message.
 */
package com.bf.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 游戏进度: 关卡, 金钱, 存档, 随机关卡模式(通关后开启). 与 SaveSlots 一起存在记录库中, 每次改动都写入.
 */
public final class GameController {

    private static final String STORE = "bf_save";

    private static GameController instance;

    private boolean saved;
    private int level;
    private int money;
    private boolean randomMode;

    public static GameController getInstance() {
        if (instance == null) {
            instance = new GameController();
            // read runs after instance is set, so when read calls SaveSlots.getInstance and that
            // calls back into getInstance, it finds the instance and does not recurse.
            instance.read();
        }
        return instance;
    }

    public boolean hasSave() {
        return this.saved;
    }

    public void createSave() {
        this.saved = true;
        save();
    }

    /** 删除存档: 下一局从第一关, 没有金钱开始 */
    public void deleteSave() {
        this.saved = false;
        this.level = 0;
        this.money = 0;
        save();
    }

    /** 一局结束(游戏失败) */
    public void resetProgress() {
        // Does the same as deleteSave: level and money go back to 0 and the record is rewritten,
        // while randomMode and the SaveSlots fields are written unchanged.
        deleteSave();
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
        save();
    }

    public int getMoney() {
        return this.money;
    }

    public void setMoney(int money) {
        this.money = money;
        save();
    }

    public boolean isRandomMode() {
        return this.randomMode;
    }

    public void setRandomMode(boolean randomMode) {
        this.randomMode = randomMode;
        save();
    }

    /** 通关后进入随机关卡模式 */
    public boolean isGameCleared() {
        // Returns the randomMode flag, so "cleared" and "random mode" are one and the same state.
        return this.randomMode;
    }

    /** 游戏里没有出售完整版的地方 */
    public boolean isFullVersion() {
        return false;
    }

    /** 把进度和 SaveSlots 写入记录库 */
    public void save() {
        SaveSlots slots = SaveSlots.getInstance();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(this.saved);
            out.writeInt(this.level);
            out.writeInt(this.money);
            out.writeBoolean(this.randomMode);
            // SaveSlots appends its five ints after the progress fields.
            slots.write(out);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                // The store holds a single record: the first save adds it, and every later save
                // overwrites record 1.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                // Closing in finally releases the store even when the write throws.
                store.closeRecordStore();
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        } catch (RecordStoreException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void read() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                // An empty store keeps the defaults: no save, level 0, money 0, random mode off,
                // and SaveSlots left untouched.
                if (store.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    this.saved = in.readBoolean();
                    this.level = in.readInt();
                    this.money = in.readInt();
                    this.randomMode = in.readBoolean();
                    SaveSlots.getInstance().read(in);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        } catch (RecordStoreException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
