/*
 * Enters the shop of a continued game through the menu and buys items. It checks money, slots and
 * the message shown in DialogPanel. Each test calls toShop afresh, first quitting play if it is
 * still running.
 */
package com.bf;

import com.bf.config.GameState;
import com.bf.data.GameController;
import com.bf.data.SaveSlots;
import com.bf.midlet.BF_MIDlet;
import com.bf.scene.GameScene;
import com.bf.ui.DialogPanel;
import com.engine.core.base.scene.Scene;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    private static BF_MIDlet app;
    private static SaveSlots slots;

    private static int item() {
        // Index 1 of the scene's private slotQueue tracks the item the shop shows.
        return ((int[]) Game.field(GameScene.class, app.scene, "slotQueue", null))[1];
    }

    // continues a saved game at the second level with 1000 money, up to its shop
    private static void toShop() {
        app = Game.start();
        Game.waitFor("start", 30000, () -> Scene.current != null && (Scene.current == app.titleScene || Scene.current == app.scene));
        if (Scene.current == app.scene) {
            Game.step(Game.RIGHT_SOFT, () -> GameState.mode == 9);
            Game.step(Game.UP, () -> GameState.cursor == 3);
            Game.step(Game.FIRE, () -> GameState.overlay == 0);
            Game.step(Game.LEFT_SOFT, () -> Scene.current == app.titleScene);
        }
        GameController c = GameController.getInstance();
        c.setLevel(1);
        c.setMoney(1000);
        c.createSave();
        slots = SaveSlots.getInstance();
        // Empties the slots. Item 1, continue, is reachable because of the fresh save.
        slots.initNewGame();
        while (GameState.selectedItem != 1) {
            Game.press(Game.RIGHT);
        }
        Game.step(Game.FIRE, () -> Scene.current == app.scene && GameState.mode == 5);
    }

    private static void buy(String message) {
        // The first LEFT_SOFT opens confirm overlay 1, and the second confirms and shows the
        // message.
        Game.step(Game.LEFT_SOFT, () -> GameState.overlay == 1);
        Game.step(Game.LEFT_SOFT, () -> message.equals(Game.field(DialogPanel.class, DialogPanel.instance, "text", null)));
        assertEquals(-1, GameState.overlay);
    }

    @Test
    public void a_shopTurnsBuysIntoFirstSlotThenPlay() {
        toShop();
        for (int want : new int[]{1, 2, 3, 0}) {
            Game.step(Game.RIGHT, () -> item() == want);
        }
        Game.step(Game.LEFT, () -> item() == 3);
        buy("购买成功!");
        assertEquals(3, slots.getSlot1());
        // Item 3 costs 300 (1000 - 300 = 700) and goes into slot 1, the first empty one.
        assertEquals(700, app.scene.money);
        Game.step(Game.RIGHT_SOFT, () -> GameState.mode == 4);
    }

    @Test
    public void b_purchaseFillsFirstEmptySlotOrFails() {
        toShop();
        slots.setSlot1(2);
        slots.setSlot3(2);
        buy("购买成功!");
        // Slots 1 and 3 are full, so item 0 goes into slot 2 for 100 (1000 - 100 = 900). The next
        // buy finds all slots full.
        assertEquals(0, slots.getSlot2());
        assertEquals(2, slots.getSlot3());
        assertEquals(900, app.scene.money);
        buy("购买失败,物品已满!");
        assertEquals(900, app.scene.money);
        slots.setSlot2(-1);
        app.scene.money = 500;
        Game.step(Game.RIGHT, () -> item() == 1);
        // Item 1 costs more than 500, so money and slot 2 stay unchanged.
        buy("购买失败,余额不足!");
        assertEquals(500, app.scene.money);
        assertEquals(-1, slots.getSlot2());
    }
}
