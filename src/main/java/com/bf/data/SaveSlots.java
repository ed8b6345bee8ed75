/*
 * Holds the current run's character, life count and three item slots in one lazily created
 * instance whose fields are stored in the same record as GameController's progress. The setters
 * change memory only; save must be called to persist them. write and read must handle the five
 * ints in the same order.
 */
package com.bf.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 一局的存档: 选择的角色, 生命数, 三个道具快捷栏(-1 为空). 与 GameController 的进度存在同一条记录中.
 */
public final class SaveSlots {

    /** 新游戏的生命数 */
    private static final int LIVES = 3;

    private static SaveSlots instance;

    /**
     * -1 means no character has been chosen yet.
     */
    private int character = -1;
    private int total = LIVES;
    private int slot1 = -1;
    private int slot2 = -1;
    private int slot3 = -1;

    public static SaveSlots getInstance() {
        if (instance == null) {
            instance = new SaveSlots();
            // Forces GameController to load, which reads the stored record into this new instance.
            GameController.getInstance();
        }
        return instance;
    }

    /**
     * Keeps the chosen character and does not save.
     */
    public void initNewGame() {
        this.total = LIVES;
        this.slot1 = -1;
        this.slot2 = -1;
        this.slot3 = -1;
    }

    public void selectCharacter(int character) {
        this.character = character;
    }

    public int getCharacter() {
        return this.character;
    }

    public int getTotal() {
        return this.total;
    }

    public int getSlot1() {
        return this.slot1;
    }

    public void setSlot1(int item) {
        this.slot1 = item;
    }

    public int getSlot2() {
        return this.slot2;
    }

    public void setSlot2(int item) {
        this.slot2 = item;
    }

    public int getSlot3() {
        return this.slot3;
    }

    public void setSlot3(int item) {
        this.slot3 = item;
    }

    /**
     * Rewrites the whole record, progress fields included.
     */
    public void save() {
        GameController.getInstance().save();
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(this.character);
        out.writeInt(this.total);
        out.writeInt(this.slot1);
        out.writeInt(this.slot2);
        out.writeInt(this.slot3);
    }

    void read(DataInputStream in) throws IOException {
        this.character = in.readInt();
        this.total = in.readInt();
        this.slot1 = in.readInt();
        this.slot2 = in.readInt();
        this.slot3 = in.readInt();
    }
}
