/*
 * Checks that progress is saved, survives rereading from the RecordStore and is cleared at the
 * right menu steps. It works partly through keys and partly through GameController directly.
 * Methods run in name order on one running MIDlet: a1 starts a game, b2 and c3 first return from
 * play, and each test relies on the save and character left before it.
 */
package com.bf;

import com.bf.config.GameState;
import com.bf.data.GameController;
import com.bf.data.SaveSlots;
import com.bf.game.actors.Roster;
import com.bf.midlet.BF_MIDlet;
import com.engine.core.base.scene.Scene;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    /** Closing and starting the program again: the progress is read again from the RecordStore. */
    private static GameController restart() throws Exception {
        // Both singletons are cleared before getInstance is called, so neither new instance can
        // reuse an old one.
        for (Class<?> c : new Class<?>[]{SaveSlots.class, GameController.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        return GameController.getInstance();
    }

    private static void playThenMenu() {
        BF_MIDlet app = BF_MIDlet.app;
        Game.waitFor("pause menu", 30000, () -> {
            // Checked on every poll. Freezing time keeps play from changing while RIGHT_SOFT is
            // pressed repeatedly until the pause menu, mode 9, opens.
            app.scene.timeFrozen = true;
            if (GameState.mode != 9) Game.press(Game.RIGHT_SOFT);
            return GameState.mode == 9;
        });
        // Cursor entry 3 opens overlay 0, whose LEFT_SOFT confirms leaving to the title menu.
        Game.step(Game.UP, () -> GameState.cursor == 3);
        Game.step(Game.FIRE, () -> GameState.overlay == 0);
        Game.step(Game.LEFT_SOFT, () -> Scene.current == app.titleScene && GameState.page == -1);
    }

    @Test
    public void a1NewGameWithoutSave() {
        BF_MIDlet app = Game.start();
        Game.waitFor("menu", 30000, () -> Scene.current != null && Scene.current == app.titleScene);
        assertFalse(GameController.getInstance().hasSave());
        // With no save, FIRE on item 0 goes straight to page 7, and the two UP presses give player
        // 2.
        Game.step(Game.FIRE, () -> GameState.page == 7);
        Game.press(Game.UP);
        Game.press(Game.UP);
        Game.step(Game.LEFT_SOFT, () -> GameState.dialog == 2);
        Game.step(Game.LEFT_SOFT, () -> Scene.current == app.scene && GameState.mode == 1);
        assertEquals(0, app.scene.level);
        assertEquals(2, Roster.player);
        assertTrue(GameController.getInstance().hasSave());
    }

    @Test
    public void b2ContinueAfterRestart() throws Exception {
        GameController gc = GameController.getInstance();
        gc.setLevel(4);
        gc.setMoney(350);
        SaveSlots.getInstance().setSlot1(1);
        SaveSlots.getInstance().setSlot3(3);
        SaveSlots.getInstance().save();
        playThenMenu();
        // With a save, the title menu selects item 1, so FIRE after the restart continues in mode
        // 2.
        assertEquals(1, GameState.selectedItem);
        restart();
        BF_MIDlet app = BF_MIDlet.app;
        Game.step(Game.FIRE, () -> Scene.current == app.scene && GameState.mode == 2);
        assertEquals(4, app.scene.level);
        assertEquals(350, app.scene.money);
        assertEquals(2, Roster.player);
        SaveSlots s = SaveSlots.getInstance();
        assertArrayEquals(new int[]{1, -1, 3, 3}, new int[]{s.getSlot1(), s.getSlot2(), s.getSlot3(), app.scene.lives});
    }

    @Test
    public void c3NewGameOverSaveAsksToDeleteIt() {
        BF_MIDlet app = BF_MIDlet.app;
        playThenMenu();
        Game.step(Game.LEFT, () -> GameState.selectedItem == 0);
        // With a save, FIRE on item 0 first asks in dialog 0. RIGHT_SOFT declines and keeps the
        // save, while LEFT_SOFT deletes it and opens page 7.
        Game.step(Game.FIRE, () -> GameState.dialog == 0 && GameState.page == -1);
        Game.step(Game.RIGHT_SOFT, () -> GameState.dialog == -1);
        assertTrue(GameController.getInstance().hasSave());
        Game.step(Game.FIRE, () -> GameState.dialog == 0);
        Game.step(Game.LEFT_SOFT, () -> GameState.page == 7 && GameState.dialog == -1);
        assertFalse(GameController.getInstance().hasSave());
        Game.press(Game.UP);
        Game.step(Game.LEFT_SOFT, () -> GameState.dialog == 2);
        Game.step(Game.LEFT_SOFT, () -> Scene.current == app.scene && GameState.mode == 1);
        SaveSlots s = SaveSlots.getInstance();
        // A new game resets level, money and slots; one UP here gives player 1.
        assertArrayEquals(new int[]{0, 0, 1, -1, -1}, new int[]{app.scene.level, app.scene.money, Roster.player, s.getSlot1(), s.getSlot3()});
    }

    @Test
    public void d4SaveRulesSurviveReread() throws Exception {
        GameController gc = GameController.getInstance();
        gc.createSave();
        gc.setLevel(7);
        gc.setMoney(120);
        SaveSlots.getInstance().setSlot2(0);
        gc.save();
        gc = restart();
        assertTrue(gc.hasSave());
        assertEquals(7, gc.getLevel());
        assertEquals(120, gc.getMoney());
        // Slot 2, level and money all survive the reread, and the character stays 1 as c3 left it.
        assertEquals(0, SaveSlots.getInstance().getSlot2());
        assertEquals(1, SaveSlots.getInstance().getCharacter());
        gc.setRandomMode(true);
        // The reread below shows resetProgress removes the save and zeroes level and money but
        // keeps random mode.
        gc.resetProgress();
        gc = restart();
        assertFalse(gc.hasSave());
        assertEquals(0, gc.getLevel());
        assertEquals(0, gc.getMoney());
        assertTrue(gc.isRandomMode());
        gc.createSave();
        gc.setLevel(3);
        // deleteSave without a save call in between leaves level 3 unsaved, so the reread finds
        // level 0.
        gc.deleteSave();
        gc = restart();
        assertFalse(gc.hasSave());
        assertEquals(0, gc.getLevel());
    }
}
