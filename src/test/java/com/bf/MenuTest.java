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

    private static void step(int key, Game.Condition c) {
        Game.press(key);
        Game.waitFor("after key " + key, 10000, c);
    }

    @Test
    public void a1StartShowsLoadingSplashLoadingMenu() {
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
        step(Game.RIGHT, () -> GameState.selectedItem == 2);
        step(Game.LEFT, () -> GameState.selectedItem == 0);
        step(Game.LEFT, () -> GameState.selectedItem == 6);
        step(Game.RIGHT, () -> GameState.selectedItem == 0);
        GameController.getInstance().createSave();
        step(Game.RIGHT, () -> GameState.selectedItem == 1);
        step(Game.LEFT, () -> GameState.selectedItem == 0);
        GameController.getInstance().deleteSave();
        assertEquals(-1, GameState.page);
    }

    @Test
    public void c3SettingsKeepSoundSetting() {
        step(Game.RIGHT, () -> GameState.selectedItem == 2);
        step(Game.RIGHT, () -> GameState.selectedItem == 3);
        step(Game.FIRE, () -> GameState.page == 3);
        Game.press(Game.UP);
        step(Game.LEFT_SOFT, () -> GameState.page == -1);
        assertFalse(GameConfig.soundEnabled);
        GameConfig.soundEnabled = true;
        step(Game.FIRE, () -> GameState.page == 3);
        step(Game.LEFT_SOFT, () -> GameState.page == -1);
        assertTrue(GameConfig.soundEnabled);
        step(Game.FIRE, () -> GameState.page == 3);
        Game.press(Game.DOWN);
        step(Game.RIGHT_SOFT, () -> GameState.page == -1);
        assertTrue(GameConfig.soundEnabled);
    }

    @Test
    public void d4HelpAndAboutScroll() {
        step(Game.RIGHT, () -> GameState.selectedItem == 4);
        step(Game.FIRE, () -> GameState.page == 4 && Engine.text.pageInfo(0)[1] > 2);
        step(Game.DOWN, () -> Engine.text.pageInfo(0)[0] == 1);
        step('8', () -> Engine.text.pageInfo(0)[0] == 2);
        step(Game.UP, () -> Engine.text.pageInfo(0)[0] == 1);
        step(Game.RIGHT_SOFT, () -> GameState.page == -1);
        step(Game.RIGHT, () -> GameState.selectedItem == 5);
        step(Game.FIRE, () -> GameState.page == 5 && Engine.text.pageInfo(0)[0] == 0);
        Game.press(Game.UP);
        step(Game.DOWN, () -> Engine.text.pageInfo(0)[0] == 1);
        step(Game.RIGHT_SOFT, () -> GameState.page == -1);
    }

    @Test
    public void e5ExitAsksThenShowsPromptAndEnds() {
        step(Game.RIGHT, () -> GameState.selectedItem == 6);
        step(Game.FIRE, () -> GameState.dialog == 1);
        step(Game.RIGHT_SOFT, () -> GameState.dialog == -1);
        step(Game.FIRE, () -> GameState.dialog == 1);
        step(Game.LEFT_SOFT, () -> GameState.dialog == 4);
        assertNotNull(ScreenAssets.promptImage);
        BF_MIDlet app = BF_MIDlet.app;
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("loop stopped", 10000, () -> {
            long now = Engine.now;
            Game.sleep(300);
            return now == Engine.now;
        });
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
