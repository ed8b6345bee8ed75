/*
 * Checks the flow around play in one running game: the tutorial pages and level banner, the pause
 * menu's sound and help pages, and pausing when another screen takes the display. Tests run in
 * name order on the game the first test starts. Each later test freezes time and drives the pause
 * menu with keys, waiting after every step for GameState to show the result.
 */
package com.bf;

import com.bf.config.GameConfig;
import com.bf.config.GameState;
import com.bf.midlet.BF_MIDlet;
import com.bf.scene.GameScene;
import com.engine.core.base.Engine;
import com.engine.core.base.scene.Scene;
import com.engine.core.base.scene.SceneCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowTest {

    private static BF_MIDlet app;

    @Test
    public void a_tutorialPagesThenBannerThenPlay() {
        app = Game.start();
        Game.waitFor("menu", 30000, () -> Scene.current != null && Scene.current == app.titleScene);
        // FIRE opens character select, LEFT_SOFT opens its dialog 2, and a second LEFT_SOFT starts
        // the tutorial in the game scene.
        Game.step(Game.FIRE, () -> GameState.page == 7);
        Game.step(Game.LEFT_SOFT, () -> GameState.dialog == 2);
        Game.step(Game.LEFT_SOFT, () -> Scene.current == app.scene && GameState.mode == 1);
        String seen = "";
        // Each new page number is appended once, so seen records the page order; the loop ends
        // when the tutorial ends or after 60 presses.
        for (int i = 0; i < 60 && GameState.mode == 1; i++) {
            String page = "" + Game.field(GameScene.class, app.scene, "tutorialPage", null);
            seen += seen.endsWith(page) ? "" : page;
            Game.press(Game.LEFT_SOFT);
        }
        // Three pages, 0 to 2, then the level banner in mode 2, then play in mode 4 on level 0.
        assertEquals("012", seen);
        assertEquals(2, GameState.mode);
        Game.waitFor("play", 10000, () -> GameState.mode == 4);
        assertEquals(0, app.scene.level);
    }

    @Test
    public void b_musicOnlyWhilePlayingWithSoundOn() {
        app.scene.timeFrozen = true;
        Game.waitFor("music", 5000, () -> app.musicOn);
        // Pausing into mode 9 stops the music.
        Game.step(Game.RIGHT_SOFT, () -> GameState.mode == 9 && !app.musicOn);
        // Cursor 1 opens the sound page, where DOWN moves off the first option and LEFT_SOFT
        // confirms sound off.
        Game.step(Game.DOWN, () -> GameState.cursor == 1);
        Game.step(Game.FIRE, () -> GameState.selection == 1);
        Game.step(Game.DOWN, () -> !(Boolean) Game.field(GameScene.class, app.scene, "cursorOnFirst", null));
        Game.step(Game.LEFT_SOFT, () -> GameState.selection == -1 && !GameConfig.soundEnabled);
        Game.step(Game.UP, () -> GameState.cursor == 0);
        // Back in play with sound off, the music stays stopped.
        Game.step(Game.FIRE, () -> GameState.mode == 4);
        Game.frames(3);
        assertFalse(app.musicOn);
    }

    @Test
    public void c_pauseMenuHelpScrollsSoundOnContinue() {
        app.scene.timeFrozen = true;
        Game.step(Game.RIGHT_SOFT, () -> GameState.mode == 9);
        // Cursor 2 opens help, where DOWN scrolls to page index 1 and RIGHT_SOFT closes it.
        Game.step(Game.DOWN, () -> GameState.cursor == 1);
        Game.step(Game.DOWN, () -> GameState.cursor == 2);
        Game.step(Game.FIRE, () -> GameState.selection == 2);
        Game.step(Game.DOWN, () -> Engine.text.pageInfo(0)[0] == 1);
        Game.step(Game.RIGHT_SOFT, () -> GameState.selection == -1);
        Game.step(Game.UP, () -> GameState.cursor == 1);
        Game.step(Game.FIRE, () -> GameState.selection == 1);
        // The cursor goes back to the first option, and confirming turns sound on, so music
        // returns after continuing.
        Game.step(Game.DOWN, () -> (Boolean) Game.field(GameScene.class, app.scene, "cursorOnFirst", null));
        Game.step(Game.LEFT_SOFT, () -> GameState.selection == -1 && GameConfig.soundEnabled);
        Game.step(Game.UP, () -> GameState.cursor == 0);
        Game.step(Game.FIRE, () -> GameState.mode == 4);
        Game.waitFor("music", 5000, () -> app.musicOn);
    }

    @Test
    public void d_interruptPausesThenBackToMainMenu() {
        app.scene.timeFrozen = true;
        // Showing another Displayable, as an incoming call would, pauses the game.
        Display.getDisplay(app).setCurrent(new Form("call"));
        Game.waitFor("pause", 10000, () -> GameState.mode == 9);
        Display.getDisplay(app).setCurrent(SceneCanvas.instance);
        Game.frames(5);
        // UP reaches item 3, and FIRE there asks to return to the main menu through overlay 0.
        Game.step(Game.UP, () -> GameState.cursor == 3);
        Game.step(Game.FIRE, () -> GameState.overlay == 0);
        // Confirming returns to the main menu with the music stopped.
        Game.step(Game.LEFT_SOFT, () -> Scene.current == app.titleScene && GameState.page == -1);
        assertFalse(app.musicOn);
    }
}
