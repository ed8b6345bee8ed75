/*
 * Drives the shared headless MIDlet through its title menu with real key presses and checks the
 * menu state after each step. Tests run in name order, and each one starts where the previous one
 * left the menu. So b2 must leave no save, and e5, which ends the MIDlet, must come last.
 */
package com.bf;

import com.bf.config.GameConfig;
import com.bf.config.GameState;
import com.bf.data.GameController;
import com.bf.midlet.BF_MIDlet;
import com.bf.scene.ScreenAssets;
import com.engine.core.base.Engine;
import com.engine.core.base.res.Resources;
import com.engine.core.base.scene.Scene;

import java.util.Arrays;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @Test
    public void a1StartShowsLoadingSplashLoadingMenu() {
        // The watcher starts before Game.start so it catches the first loading screen. It records
        // a scene only when it differs from the last entry, so four entries mean four transitions.
        Vector<Scene> seen = new Vector<>();
        Thread t = new Thread(() -> {
            while (seen.size() < 4) {
                Scene s = Scene.current;
                if (s != null && (seen.isEmpty() || seen.lastElement() != s)) seen.add(s);
                Game.sleep(2);
            }
        });
        t.setDaemon(true);
        t.start();
        BF_MIDlet app = Game.start();
        Game.waitFor("menu seen", 10000, () -> seen.size() == 4);
        assertEquals(Arrays.asList(app.loadingScreen, app.splashScreen, app.loadingScreen, app.titleScene), seen);
        assertNotNull(Resources.images[0]);
        assertEquals(-1, GameState.page);
        assertEquals(-1, GameState.dialog);
        assertEquals(0, GameState.selectedItem);
    }

    @Test
    public void b2MenuCyclesAndSkipsContinueWithoutSave() {
        // Without a save, item 1 is skipped: RIGHT from 0 lands on 2, and LEFT from 0 wraps to the
        // last item, 6.
        Game.step(Game.RIGHT, () -> GameState.selectedItem == 2);
        Game.step(Game.LEFT, () -> GameState.selectedItem == 0);
        Game.step(Game.LEFT, () -> GameState.selectedItem == 6);
        Game.step(Game.RIGHT, () -> GameState.selectedItem == 0);
        // A save makes item 1 reachable. The save is deleted again so later tests see none, and
        // item 0 stays selected.
        GameController.getInstance().createSave();
        Game.step(Game.RIGHT, () -> GameState.selectedItem == 1);
        Game.step(Game.LEFT, () -> GameState.selectedItem == 0);
        GameController.getInstance().deleteSave();
        assertEquals(-1, GameState.page);
    }

    @Test
    public void c3SettingsKeepSoundSetting() {
        Game.step(Game.RIGHT, () -> GameState.selectedItem == 2);
        Game.step(Game.RIGHT, () -> GameState.selectedItem == 3);
        Game.step(Game.FIRE, () -> GameState.page == 3);
        // After UP and a LEFT_SOFT close, the assert below shows sound ended up off.
        Game.press(Game.UP);
        Game.step(Game.LEFT_SOFT, () -> GameState.page == -1);
        assertFalse(GameConfig.soundEnabled);
        GameConfig.soundEnabled = true;
        Game.step(Game.FIRE, () -> GameState.page == 3);
        Game.step(Game.LEFT_SOFT, () -> GameState.page == -1);
        assertTrue(GameConfig.soundEnabled);
        Game.step(Game.FIRE, () -> GameState.page == 3);
        // Even after DOWN, closing with RIGHT_SOFT leaves the setting true.
        Game.press(Game.DOWN);
        Game.step(Game.RIGHT_SOFT, () -> GameState.page == -1);
        assertTrue(GameConfig.soundEnabled);
    }

    @Test
    public void d4HelpAndAboutScroll() {
        Game.step(Game.RIGHT, () -> GameState.selectedItem == 4);
        // Index 0 of pageInfo(0) moves with scrolling, and index 1 must exceed 2 so that there are
        // pages to scroll through.
        Game.step(Game.FIRE, () -> GameState.page == 4 && Engine.text.pageInfo(0)[1] > 2);
        Game.step(Game.DOWN, () -> Engine.text.pageInfo(0)[0] == 1);
        // The '8' key scrolls down like DOWN.
        Game.step('8', () -> Engine.text.pageInfo(0)[0] == 2);
        Game.step(Game.UP, () -> Engine.text.pageInfo(0)[0] == 1);
        Game.step(Game.RIGHT_SOFT, () -> GameState.page == -1);
        Game.step(Game.RIGHT, () -> GameState.selectedItem == 5);
        Game.step(Game.FIRE, () -> GameState.page == 5 && Engine.text.pageInfo(0)[0] == 0);
        // UP on the first page is pressed without a wait, and DOWN must still reach page 1.
        Game.press(Game.UP);
        Game.step(Game.DOWN, () -> Engine.text.pageInfo(0)[0] == 1);
        Game.step(Game.RIGHT_SOFT, () -> GameState.page == -1);
    }

    @Test
    public void e5ExitAsksThenShowsPromptAndEnds() {
        Game.step(Game.RIGHT, () -> GameState.selectedItem == 6);
        Game.step(Game.FIRE, () -> GameState.dialog == 1);
        Game.step(Game.RIGHT_SOFT, () -> GameState.dialog == -1);
        Game.step(Game.FIRE, () -> GameState.dialog == 1);
        Game.step(Game.LEFT_SOFT, () -> GameState.dialog == 4);
        assertNotNull(ScreenAssets.promptImage);
        BF_MIDlet app = BF_MIDlet.app;
        Game.press(Game.RIGHT_SOFT);
        // Holds once Engine.now stays unchanged over 300 ms, meaning the game loop produces no
        // more frames.
        Game.waitFor("loop stopped", 10000, () -> {
            long now = Engine.now;
            Game.sleep(300);
            return now == Engine.now;
        });
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
