/*
 * Walks the level-end paths of one running game in name order, each test carrying on from the
 * screen the previous one left. The paths covered are a cleared level, a lost last life, a cleared
 * final level and random mode. die forces characters into state 3 and waits for a result mode, and
 * newGame drives the menus to a fresh game in play. Assertions read the record store, the save
 * controller and the scene's countdown.
 */
package com.bf;

import com.bf.config.GameState;
import com.bf.data.GameController;
import com.bf.data.SaveSlots;
import com.bf.game.actors.Ghost;
import com.bf.game.actors.Roster;
import com.bf.midlet.BF_MIDlet;
import com.bf.scene.GameScene;
import com.engine.core.base.Engine;
import com.engine.core.base.scene.Scene;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndTest {

    private static BF_MIDlet app;

    /**
     * Reads the private countdown by reflection, turning failures into unchecked exceptions so it
     * can be called inside lambdas.
     */
    private static int countdown() {
        try {
            return (Integer) Game.field(GameScene.class, app.scene, "countdown", null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // sets the user's character (or the three others) dying, then waits for the given mode
    private static void die(boolean user, int mode) throws Exception {
        // Time is frozen so the computers cannot change the outcome while the states are set.
        app.scene.timeFrozen = true;
        for (Object g : app.scene.objects.toArray()) {
            // Comparing the result with user selects either the user's character or every other
            // character.
            if (g instanceof Ghost && ((Integer) Game.field(Ghost.class, g, "kind", null) == Roster.player) == user) {
                Game.field(Ghost.class, g, "state", 3);
            }
        }
        Game.waitFor("mode " + mode, 30000, () -> GameState.mode == mode);
    }

    // from the main menu or the character select: a new game, tutorial skipped, in play
    private static void newGame() {
        // Page 7 is character select; from the main menu the cursor goes to item 0 and FIRE is
        // pressed, and if dialog 0 appears, LEFT_SOFT confirms it.
        if (GameState.page != 7) {
            while (GameState.selectedItem != 0) {
                Game.press(Game.LEFT);
            }
            Game.step(Game.FIRE, () -> GameState.page == 7 || GameState.dialog == 0);
            if (GameState.dialog == 0) {
                Game.step(Game.LEFT_SOFT, () -> GameState.page == 7);
            }
        }
        // Two LEFT_SOFT presses choose the character and start the tutorial, and RIGHT_SOFT skips
        // to the level title.
        Game.step(Game.LEFT_SOFT, () -> GameState.dialog == 2);
        Game.step(Game.LEFT_SOFT, () -> Scene.current == app.scene && GameState.mode == 1);
        Game.step(Game.RIGHT_SOFT, () -> GameState.mode == 2);
        Game.waitFor("play", 30000, () -> GameState.mode == 4);
    }

    @Test
    public void a_levelCompleteSavesAndStartsNextLevel() throws Exception {
        app = Game.start();
        Game.waitFor("menu", 30000, () -> Scene.current != null && Scene.current == app.titleScene);
        newGame();
        // Killing the three other characters gives mode 6, the level-clear screen.
        die(false, 6);
        app.scene.money = 123;
        SaveSlots.getInstance().setSlot1(2);
        // Confirming goes on to level 1's title, and the record read below is expected to be
        // written by then.
        Game.step(Game.LEFT_SOFT, () -> Scene.current == app.scene && GameState.mode == 2);
        assertEquals(1, app.scene.level);
        // Record 1 of bf_save holds a flag, the level, the money, 9 bytes not checked here, and
        // then slot 1.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("bf_save", false).getRecord(1)));
        assertTrue(in.readBoolean());
        assertEquals(1, in.readInt());
        assertEquals(123, in.readInt());
        in.skipBytes(9);
        assertEquals(2, in.readInt());
    }

    @Test
    public void b_gameOverCountsDownLeftSoftSelectsCharacter() throws Exception {
        // The next level opens with the shop, and RIGHT_SOFT leaves it.
        Game.waitFor("shop", 30000, () -> GameState.mode == 5);
        Game.step(Game.RIGHT_SOFT, () -> GameState.mode == 4);
        app.scene.lives = 1;
        die(true, 7);
        Game.frames(3);
        // Three frames after the loss the countdown still reads 10, and then it starts to fall.
        assertEquals(10, countdown());
        Game.waitFor("countdown", 5000, () -> countdown() < 10);
        // LEFT_SOFT on the game-over screen goes to character select and removes the save.
        Game.step(Game.LEFT_SOFT, () -> Scene.current == app.titleScene && GameState.page == 7);
        assertFalse(GameController.getInstance().hasSave());
        assertEquals(0, GameController.getInstance().getLevel());
    }

    @Test
    public void c_gameOverRightSoftOrCountdownEndShowsMainMenu() throws Exception {
        // This starts from character select, where the previous test left off.
        newGame();
        app.scene.lives = 1;
        die(true, 7);
        Game.step(Game.RIGHT_SOFT, () -> Scene.current == app.titleScene && GameState.page == -1);
        newGame();
        app.scene.lives = 1;
        die(true, 7);
        // Setting countdown to 1 makes it run out almost at once; the main menu then shows and the
        // save is gone.
        Game.field(GameScene.class, app.scene, "countdown", 1);
        Game.waitFor("main menu", 30000, () -> Scene.current == app.titleScene && GameState.page == -1);
        assertEquals(0, countdown());
        assertFalse(GameController.getInstance().hasSave());
    }

    @Test
    public void d_gameClearedTurnsRandomLevelsOn() throws Exception {
        // A save at level 14 is made so main-menu item 1 opens that level's shop.
        GameController.getInstance().setLevel(14);
        GameController.getInstance().createSave();
        Game.step(Game.RIGHT, () -> GameState.selectedItem == 1);
        Game.step(Game.FIRE, () -> Scene.current == app.scene && GameState.mode == 5);
        Game.step(Game.RIGHT_SOFT, () -> GameState.mode == 4);
        // Clearing level 14 gives mode 8 and marks the game cleared.
        die(false, 8);
        Game.step(Game.LEFT_SOFT, () -> Scene.current == app.titleScene && GameState.selectedItem == 1);
        assertTrue(GameController.getInstance().isGameCleared());
        // seed 4: the level drawn is not 14 whether 0..3 other draws come first
        ((Random) Game.field(Engine.class, null, "rnd", null)).setSeed(4);
        Game.step(Game.FIRE, () -> Scene.current == app.scene);
        assertNotEquals(14, app.scene.level);
    }

    @Test
    public void e_randomModeCountdownEndKeepsTheSave() throws Exception {
        // Money set in the save controller before the loss is expected to survive it.
        GameController.getInstance().setMoney(55);
        Game.waitFor("play or shop", 30000, () -> GameState.mode == 4 || GameState.mode == 5);
        // The random level may open with the shop or go straight into play.
        if (GameState.mode == 5) {
            Game.step(Game.RIGHT_SOFT, () -> GameState.mode == 4);
        }
        app.scene.lives = 1;
        die(true, 7);
        Game.field(GameScene.class, app.scene, "countdown", 1);
        Game.waitFor("main menu", 30000, () -> Scene.current == app.titleScene && GameState.page == -1);
        // Unlike the normal game over, running out the countdown in random mode keeps the save,
        // with level 14 and the money intact.
        assertTrue(GameController.getInstance().hasSave());
        assertEquals(14, GameController.getInstance().getLevel());
        assertEquals(55, GameController.getInstance().getMoney());
    }
}
