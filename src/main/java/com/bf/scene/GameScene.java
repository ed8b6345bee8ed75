/*
 * Runs one level of play as a scene that loads sprites and the stage, places four ghosts, and then
 * each frame rebuilds a per-tile index of actors and a danger grid before dispatching on
 * GameState.overlay and GameState.mode. update turns key presses into actions for the current
 * mode, advance moves the simulation and timers, resume keeps music in step with the sound
 * setting, and render paints the stage and then the screen for the current mode. Play moves from
 * the tutorial (mode 1) or level banner (mode 2) into play (mode 4), with the shop (5), result
 * screens (6, 7, 8) and pause menu (9) reached through setMode. Overlays 0 and 1 are yes/no
 * dialogs that take priority over the mode in update, advance and render. Most state is shared
 * through static GameState, SaveSlots, GameController and Roster, and initLevel must run before
 * advance because it allocates cells.
 */
package com.bf.scene;

import com.bf.audio.AudioManager;
import com.bf.config.AutoPause;
import com.bf.config.GameConfig;
import com.bf.config.GameState;
import com.bf.data.GameController;
import com.bf.data.SaveSlots;
import com.bf.game.actors.DangerMap;
import com.bf.game.actors.Ghost;
import com.bf.game.actors.Roster;
import com.bf.game.world.view.Stage;
import com.bf.game.item.Box;
import com.bf.game.item.BombLayer;
import com.bf.game.item.Pickup;
import com.bf.game.item.Block;
import com.bf.midlet.BF_MIDlet;
import com.bf.ui.DialogPanel;
import com.bf.ui.UiLayout;
import com.bf.ui.UiStrings;
import com.engine.core.base.Engine;
import com.lib.game.kit.actor.Actor;
import com.lib.game.kit.map.layer.TileLayer;
import com.engine.core.base.res.Resources;
import com.engine.core.base.scene.Scene;
import com.lib.game.kit.device.Input;
import com.engine.graphics.util.ImageDrawer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Holds per-level lists of actors alongside the menu, shop and countdown state. All mode changes
 * go through setMode so that each mode's counters are reset before GameState.mode changes.
 */
public final class GameScene extends Scene {

    /**
     * Zero-based level index. The banner shows level + 1, and the banner only leads to the shop
     * when level is above 0.
     */
    public int level = 0;
    /**
     * Loaded from GameController in buildLevel and lowered by shop purchases. It is written back
     * to GameController only when the left soft key is pressed in mode 6.
     */
    public int money = 0;

    /**
     * Tile index rebuilt on every advance, addressed [row][col] and sized Stage.rows by
     * Stage.columns; each cell lists the actors whose position falls in that tile.
     */
    public Vector[][] cells;

    /**
     * Rebuilt on every advance as the subset of objects that are Ghost instances.
     */
    public Vector ghosts = new Vector();

    /**
     * Rebuilt on every advance as the subset of objects that are Pickup instances.
     */
    public Vector items = new Vector();

    /**
     * Master list of actors, updated in mode 4 and binned into cells by advance. buildLevel clears
     * it and adds four ghosts; addItems appends pickups.
     */
    public Vector objects = new Vector();

    /**
     * Taken from SaveSlots.getTotal in buildLevel and drawn as a number in the play HUD.
     */
    public int lives;

    // top panel slide
    public boolean titleUp = true;
    /**
     * Engine.now value at the last slide step; a step is taken only once slideInterval has passed
     * since then.
     */
    private long lastSlideTime;
    private int slideInterval = 20;
    private int slideOffset = 0;
    private int slideStep = 10;
    /**
     * Lowest offset of the top panel. Sliding away from 0 in steps of 10 reaches -70 after seven
     * steps, and the offset is clamped there.
     */
    private int slideLimit = -70;
    // bottom panel slide
    public boolean footerUp = true;
    /**
     * Engine.now value at the last footer slide step.
     */
    private long lastPanelTime;
    private int panelInterval = 20;
    private int panelOffset = 0;
    private int panelStep = 10;
    /**
     * Largest footer offset. The offset is added to y, so a larger value pushes the footer further
     * down; from 0 it reaches 40 after four steps of 10.
     */
    private int panelMaxOffset = 40;

    /**
     * Picks the level, the player character and the sprite set, loads those resources, and then
     * builds the stage and actors through buildLevel.
     */
    public final void initLevel() {
        // In random mode the saved level is ignored and a level comes from Engine.random(15).
        if (GameController.getInstance().isRandomMode()) {
            this.level = Engine.random(15);
        } else {
            this.level = GameController.getInstance().getLevel();
        }

        Roster.player = SaveSlots.getInstance().getCharacter();
        // A saved character outside 0..3 is replaced with a random one from Engine.random(4). This
        // keeps Roster.player usable as the four-frame portrait index and the characterNames
        // index.
        if (Roster.player < 0 || Roster.player > 3) {
            Roster.player = Engine.random(4);
        }
        // The list is rebuilt only when its size differs from the 20 entries in spriteTypeIds, so
        // calling initLevel again reuses the list instead of appending another 20 ids.
        if (spriteIds.size() != spriteTypeIds.length) {
            spriteIds.removeAllElements();
            for (int i = 0; i < spriteTypeIds.length; i++) {
                spriteIds.addElement(new Integer(spriteTypeIds[i]));
            }
        }
        Resources.load(spriteIds);
        buildLevel();
    }

    /**
     * Resets the actor list and per-tile grids for the current level, reloads money and lives, and
     * places the four ghosts at their spawn targets.
     */
    private void buildLevel() {
        // Clearing first drops every actor from a previous level, including pickups added by
        // addItems.
        objects.removeAllElements();
        // Stage.load must come before the arrays below are sized, because they take their
        // dimensions from Stage.rows and Stage.columns.
        Stage.load(level);
        BombLayer.current.occupied = new int[Stage.rows][Stage.columns];
        cells = new Vector[Stage.rows][Stage.columns];
        // Here x walks rows and y walks columns, matching the [row][col] order used by advance.
        for (int x = 0; x < cells.length; x++) {
            for (int y = 0; y < cells[x].length; y++) {
                cells[x][y] = new Vector();
            }
        }
        money = GameController.getInstance().getMoney();
        lives = SaveSlots.getInstance().getTotal();
        // Ghost ids 0 to 3 are paired with the rows of UiLayout.spawnPoints in the same order,
        // each row holding an x/y pair.
        Ghost first = new Ghost(0);
        first.setTarget(UiLayout.spawnPoints[0][0], UiLayout.spawnPoints[0][1]);
        objects.addElement(first);
        Ghost second = new Ghost(1);
        second.setTarget(UiLayout.spawnPoints[1][0], UiLayout.spawnPoints[1][1]);
        objects.addElement(second);
        Ghost third = new Ghost(2);
        third.setTarget(UiLayout.spawnPoints[2][0], UiLayout.spawnPoints[2][1]);
        objects.addElement(third);
        Ghost fourth = new Ghost(3);
        fourth.setTarget(UiLayout.spawnPoints[3][0], UiLayout.spawnPoints[3][1]);
        objects.addElement(fourth);
        // One starting count per ghost, giving four entries in the same order as the ghost ids
        // above.
        Roster.bombs = new int[]{UiLayout.initialCount, UiLayout.initialCount, UiLayout.initialCount,
                UiLayout.initialCount};
    }

    /**
     * Clears any overlay, the menu cursor and the selection, then starts the tutorial if the
     * stored level is 0 or the level banner otherwise. It checks GameController's level, not
     * this.level, so in random mode the choice follows the saved progress.
     */
    public final void enterScene(int roadId) {
        GameState.overlay = -1;
        GameState.cursor = 0;
        // Passing -1 falls through setSelection's switch and stores -1, leaving the pause menu at
        // its top-level list.
        setSelection(-1);
        if (GameController.getInstance().getLevel() == 0) {
            setMode(1);
        } else {
            setMode(2);
        }
    }

    /**
     * Overlays are checked before modes, and each overlay branch returns. While a dialog is open,
     * no mode input or actor handleInput runs.
     */
    public final void update() {
        // 32768: left soft key, 65536: right soft key
        switch (GameState.overlay) {
            // Quit dialog opened from the pause menu. Yes goes back to the title screen and No
            // just closes the dialog.
            case 0:
                // quit confirmation
                if (Scene.isKeyPressed(32768)) {
                    GameState.overlay = -1;
                    resetToTitle();
                    return;
                }
                if (Scene.isKeyPressed(65536)) {
                    GameState.overlay = -1;
                    return;
                }
                return;
            // Buys the item in the middle shop slot. The overlay is closed before the checks so
            // that each outcome, success or refusal, leaves the shop showing its message.
            case 1:
                // purchase confirmation
                if (Scene.isKeyPressed(32768)) {
                    int price;
                    GameState.overlay = -1;
                    // Column 1 of the item entry holds the price as text. It is trimmed and
                    // parsed, so a non-numeric entry would throw NumberFormatException here.
                    price = Integer.parseInt(UiStrings.itemEntries[this.slotQueue[1]][1].trim());
                    // With money 40 and a price of 50 the purchase is refused with message 0 and
                    // nothing changes. Money exactly equal to the price is accepted.
                    if (price > this.money) {
                        DialogPanel.instance.showText(UiStrings.purchaseMessages[0]);
                        return;
                    }
                    // All three inventory slots use -1 as empty. When none is empty the purchase
                    // is refused before any money is taken.
                    if (SaveSlots.getInstance().getSlot1() != -1 && SaveSlots.getInstance().getSlot2() != -1
                            && SaveSlots.getInstance().getSlot3() != -1) {
                        DialogPanel.instance.showText(UiStrings.purchaseMessages[1]);
                        return;
                    }
                    // Fills the first empty slot in the order 1, 2, 3; the full check above
                    // ensures one of these branches runs.
                    if (SaveSlots.getInstance().getSlot1() == -1) {
                        SaveSlots.getInstance().setSlot1(this.slotQueue[1]);
                    } else if (SaveSlots.getInstance().getSlot2() == -1) {
                        SaveSlots.getInstance().setSlot2(this.slotQueue[1]);
                    } else if (SaveSlots.getInstance().getSlot3() == -1) {
                        SaveSlots.getInstance().setSlot3(this.slotQueue[1]);
                    }
                    DialogPanel.instance.showText(UiStrings.purchaseMessages[2]);
                    // Only the scene's copy of money is reduced here; GameController sees the new
                    // value only after the level-complete screen.
                    this.money -= price;
                    return;
                }
                if (Scene.isKeyPressed(65536)) {
                    GameState.overlay = -1;
                    return;
                }
                return;
        }
        switch (GameState.mode) {
            // Tutorial. The left soft key scrolls the help text, and when element 0 of pageInfo
            // plus one reaches element 1 it moves to the next help text. After the last text it
            // wraps to 0 and shows the banner. The right soft key skips straight to the banner.
            case 1:
                if (Scene.isKeyPressed(32768)) {
                    int[] statusSnapshot = Engine.text.pageInfo(0);
                    if (statusSnapshot[0] + 1 >= statusSnapshot[1]) {
                        this.tutorialPage++;
                        if (this.tutorialPage >= UiStrings.helpTexts.length) {
                            this.tutorialPage = 0;
                            setMode(2);
                        }
                    }
                    // The scroll runs on every press, including the one that switched to the next
                    // help text.
                    Engine.text.scroll(0, 1);
                    return;
                }
                if (Scene.isKeyPressed(65536)) {
                    setMode(2);
                    return;
                }
                return;
            // The banner takes no input; advance ends it after a fixed number of frames.
            case 2:
                return;
            // Play. Every actor reads input each frame before the pause key is checked, so the
            // pause press frame still reaches the actors.
            case 4:
                for (int i = 0; i < this.objects.size(); i++) {
                    Actor obj = (Actor) this.objects.elementAt(i);
                    obj.handleInput();
                }
                if (Scene.isKeyPressed(65536)) {
                    setMode(9);
                    return;
                }
                return;
            // Shop. The left soft key opens the purchase dialog for the middle slot, the right
            // soft key starts play, and the two key pairs rotate the slot strip one step either
            // way.
            case 5:
                if (Scene.isKeyPressed(32768)) {
                    GameState.overlay = 1;
                    return;
                }
                if (Scene.isKeyPressed(65536)) {
                    setMode(4);
                    return;
                }
                if (Scene.isKeyPressed(4096) || Scene.isKeyPressed(16)) {
                    rotateSlots(-1);
                    return;
                }
                if (Scene.isKeyPressed(8192) || Scene.isKeyPressed(64)) {
                    rotateSlots(1);
                    return;
                }
                return;
            // Level complete. The left soft key stores money, moves to the next level unless in
            // random mode, saves slots, notifies the app and re-enters the scene. With the stored
            // level now at least 1 outside random mode, enterScene chooses the banner.
            case 6:
                if (Scene.isKeyPressed(32768)) {
                    GameController.getInstance().setMoney(this.money);
                    if (!GameController.getInstance().isRandomMode()) {
                        GameController.getInstance().setLevel(this.level + 1);
                    }
                    SaveSlots.getInstance().save();
                    BF_MIDlet.app.onLevelComplete();
                    enterScene(0);
                    return;
                }
                return;
            // Countdown screen. The left soft key resets progress outside random mode and returns
            // to the title with title state 7. Because resetToTitle sets state -1 first, the later
            // changeState(7) is the one that remains. The right soft key returns to the title with
            // the reset but without state 7.
            case 7:
                if (Scene.isKeyPressed(32768)) {
                    if (!GameController.getInstance().isRandomMode()) {
                        GameController.getInstance().resetProgress();
                        resetToTitle();
                        BF_MIDlet.app.titleScene.changeState(7);
                    } else {
                        resetToTitle();
                    }
                    return;
                }
                if (Scene.isKeyPressed(65536)) {
                    if (!GameController.getInstance().isRandomMode()) {
                        GameController.getInstance().resetProgress();
                    }
                    resetToTitle();
                    return;
                }
                return;
            // Switches the game into random mode and returns to the title.
            case 8:
                if (Scene.isKeyPressed(32768)) {
                    GameController.getInstance().setRandomMode(true);
                    resetToTitle();
                    return;
                }
                return;
            // Pause menu, split by GameState.selection: 1 is the sound setting, 2 is the help
            // text, and -1 is the four-item list. Selection 0 is never stored, because
            // setSelection turns it into -1, and 3 only opens the quit dialog.
            case 9:
                switch (GameState.selection) {
                    case 0:
                        return;
                    case 1:
                        if (Scene.isKeyPressed(32768)) {
                            // The highlighted option becomes the sound setting: the first option
                            // turns sound on and the second turns it off.
                            if (cursorOnFirst) {
                                GameConfig.soundEnabled = true;
                            } else {
                                GameConfig.soundEnabled = false;
                            }
                            setSelection(-1);
                            return;
                        }
                        if (Scene.isKeyPressed(65536)) {
                            setSelection(-1);
                            return;
                        }
                        // With only two options, both the up and down key pairs just flip the
                        // highlight.
                        if (Scene.isKeyPressed(1024) || Scene.isKeyPressed(4)) {
                            cursorOnFirst = !cursorOnFirst;
                            return;
                        }
                        if (Scene.isKeyPressed(2048) || Scene.isKeyPressed(256)) {
                            cursorOnFirst = !cursorOnFirst;
                            return;
                        }
                        return;
                    case 2:
                        if (Scene.isKeyPressed(1024) || Scene.isKeyPressed(4)) {
                            Engine.text.scroll(0, -1);
                            return;
                        }
                        if (Scene.isKeyPressed(2048) || Scene.isKeyPressed(256)) {
                            Engine.text.scroll(0, 1);
                            return;
                        }
                        if (Scene.isKeyPressed(65536)) {
                            setSelection(-1);
                            return;
                        }
                        return;
                    case 3:
                        return;
                    default:
                        // The two key pairs move the cursor up or down with wrap-around; the third
                        // pair opens the item under the cursor through setSelection.
                        if (Scene.isKeyPressed(1024) || Scene.isKeyPressed(4)) {
                            moveCursor(-1);
                            return;
                        }
                        if (Scene.isKeyPressed(2048) || Scene.isKeyPressed(256)) {
                            moveCursor(1);
                            return;
                        }
                        if (Scene.isKeyPressed(16384) || Scene.isKeyPressed(32)) {
                            setSelection(GameState.cursor);
                            return;
                        }
                        return;
                }
            default:
        }
    }

    /**
     * Appends amount new pickups at x, y. Zero or a negative amount adds none, and the new pickups
     * join cells and items on the next advance.
     */
    public final void addItems(int amount, int x, int y) {
        for (int i = 0; i < amount; i++) {
            objects.addElement(new Pickup(x, y));
        }
    }

    /**
     * Shows the title scene, clears the pending action and flag, and puts the title scene in state
     * -1. Callers that want another title state call changeState after this.
     */
    private static void resetToTitle() {
        BF_MIDlet.app.showTitle();
        GameState.pendingAction = -1;
        GameState.pendingFlag = 0;
        BF_MIDlet.app.titleScene.changeState(-1);
    }

    /**
     * Refreshes the tile index and the danger grid on every call, even while paused or in a
     * dialog. Only after that does it run the timed logic for the current mode.
     */
    public final void advance() {
        int i;
        int row;
        int col;
        Stage.update();
        // Uses the first collision layer; a nonzero value in slot 4 of a tile's entry marks that
        // tile as dangerous before any actor is considered.
        int[][][] layers = TileLayer.collision[0];
        for (row = 0; row < cells.length; row++) {
            for (col = 0; col < cells[row].length; col++) {
                cells[row][col].removeAllElements();
                if (layers[row][col][4] != 0) {
                    DangerMap.grid[row][col] = 1;
                } else {
                    DangerMap.grid[row][col] = 0;
                }
            }
        }
        ghosts.removeAllElements();
        items.removeAllElements();
        for (i = 0; i < objects.size(); i++) {
            Actor obj = (Actor) objects.elementAt(i);
            // Integer division bins an actor by tile. With a tile size of 16, an actor at x 40, y
            // 70 lands in row 4, column 2. A position outside the stage would index past the grid.
            row = obj.y / Stage.tileSize;
            col = obj.x / Stage.tileSize;
            cells[row][col].addElement(obj);
            if (obj instanceof Ghost) {
                ghosts.addElement(obj);
            }
            if (obj instanceof Pickup) {
                items.addElement(obj);
            }
            // A block marks only its own tile, and continue skips the box check for it.
            if (obj instanceof Block) {
                DangerMap.grid[row][col] = 1;
                continue;
            }
            // A box that has not exploded marks its own tile plus up to power tiles in each
            // direction. Each direction is capped by its own reach entry and by the grid edge.
            if (obj instanceof Box) {
                Box bubble = (Box) obj;
                if (!bubble.exploded) {
                    DangerMap.grid[row][col] = 1;
                    // reach[0] limits rows above, reach[1] rows below, reach[2] columns to the
                    // left and reach[3] columns to the right. At row 5, column 5 with power 3 and
                    // reach {1, 3, 3, 0}, the marked tiles are row 4, rows 6 to 8 and columns 2 to
                    // 4, with nothing to the right.
                    for (int dist = 1; dist <= bubble.power; dist++) {
                        if (dist <= bubble.reach[0] && row - dist >= 0) {
                            DangerMap.grid[row - dist][col] = 1;
                        }
                        if (dist <= bubble.reach[1] && row + dist < Stage.rows) {
                            DangerMap.grid[row + dist][col] = 1;
                        }
                        if (dist <= bubble.reach[2] && col - dist >= 0) {
                            DangerMap.grid[row][col - dist] = 1;
                        }
                        if (dist <= bubble.reach[3] && col + dist < Stage.columns) {
                            DangerMap.grid[row][col + dist] = 1;
                        }
                    }
                }
            }
        }

        switch (GameState.overlay) {
            case 0:
                return;
            case 1:
                return;
        }
        // Timed mode logic runs only when no dialog is open, because the overlay switch above
        // returns first.
        switch (GameState.mode) {
            case 1:
                return;
            // The banner lasts one advance per waveOffsets entry, which is 30 calls. It then leads
            // to the shop for levels above 0, or straight into play for level 0.
            case 2:
                this.stepIndex++;
                if (this.stepIndex >= this.waveOffsets.length) {
                    this.stepIndex = 0;
                    if (this.level > 0) {
                        setMode(5);
                        return;
                    } else {
                        setMode(4);
                        return;
                    }
                }
                return;
            case 4:
                // revealTimer counts down once per play frame and stops at 0.
                if (this.revealTimer > 0) {
                    this.revealTimer--;
                }
                // A freeze lasts freezeDuration play frames, counted from when freezeTime started
                // it.
                if (this.timeFrozen) {
                    this.freezeFrames++;
                    if (this.freezeFrames >= this.freezeDuration) {
                        this.timeFrozen = false;
                    }
                }
                for (i = 0; i < this.objects.size(); i++) {
                    Actor obj = (Actor) this.objects.elementAt(i);
                    obj.update();
                }
                return;
            case 5:
                return;
            case 6:
                return;
            case 7:
                // One countdown step per tickIntervalMs of Engine.now. Starting from 10 set by
                // setMode(7), the tenth step reaches 0, which resets progress outside random mode
                // and returns to the title.
                if (Engine.now - this.lastCountdownTime >= this.tickIntervalMs) {
                    this.lastCountdownTime = Engine.now;
                    this.countdown--;
                    if (this.countdown <= 0) {
                        if (!GameController.getInstance().isRandomMode()) {
                            GameController.getInstance().resetProgress();
                        }
                        resetToTitle();
                    }
                }
                return;
            case 8:
                return;
        }
    }

    /**
     * Starts a freeze only if none is running, so calling it again during a freeze does not
     * restart the frame count.
     */
    public final void freezeTime() {
        if (!this.timeFrozen) {
            this.timeFrozen = true;
            this.freezeFrames = 0;
        }
    }

    /**
     * Keeps music in line with the sound setting: music may play only in mode 4 and is stopped in
     * every other mode. It then advances the stage through Stage.tick.
     */
    public final void resume() {
        BF_MIDlet midlet = BF_MIDlet.app;
        boolean playing = false;
        switch (GameState.mode) {
            case 4:
                playing = true;
                break;
        }
        if (playing) {
            // When the setting differs from the app's music flag, the flag is updated and music
            // starts or stops to match.
            if (midlet.musicOn != GameConfig.soundEnabled) {
                midlet.musicOn = GameConfig.soundEnabled;
                if (midlet.musicOn) {
                    AudioManager.getInstance().getMusic().play(0, 100);
                } else {
                    AudioManager.getInstance().getMusic().stop();
                }
            }
            // Music that is on but sits in the MMAPI PREFETCHED state, and so is not running, is
            // started again.
            if (midlet.musicOn && AudioManager.getInstance().getMusic().getState() == Player.PREFETCHED) {
                AudioManager.getInstance().getMusic().play(0, 100);
            }
        } else {
            if (midlet.musicOn) {
                midlet.musicOn = false;
                AudioManager.getInstance().getMusic().stop();
            }
        }
        Stage.tick();
        switch (GameState.overlay) {
            case 0:
                return;
            case 1:
                return;
        }
        switch (GameState.mode) {
            case 1:
                return;
            case 2:
                return;
            case 4:
                for (int i = 0; i < this.objects.size(); i++) {
                    this.objects.elementAt(i);
                }
                return;
        }
    }

    /**
     * Paints the stage first, then the screen for the current mode, then the dialog mask, labels
     * and prompt for any overlay. The dialog panel is drawn last so that it sits above everything
     * else.
     */
    public final void render(Graphics g) {
        Stage.paint(g);

        // Tutorial screen: a framed box with the current help text and two button labels in the
        // bottom corners.
        if (GameState.mode == 1) {
            DialogPanel.instance.drawFrame(g,
                    Resources.images[23],
                    new Image[]{Resources.images[24]},
                    Scene.areaX + 20,
                    Scene.areaY + 190,
                    Scene.areaWidth - 40,
                    60,
                    new int[]{0},
                    new int[]{0, 246, 255});
            Engine.text.drawWrapped(g,
                    UiStrings.helpTexts[this.tutorialPage],
                    Scene.areaX + 30,
                    Scene.areaY + 200,
                    Scene.areaWidth - 60,
                    40,
                    UiLayout.textColor,
                    UiLayout.textOutline,
                    0,
                    0);
            Engine.font.drawString(g,
                    UiStrings.tutorialButtons[0],
                    5,
                    Scene.screenHeight - 5,
                    36,
                    UiLayout.textColor,
                    UiLayout.textOutline);
            Engine.font.drawString(g,
                    UiStrings.tutorialButtons[1],
                    Scene.screenWidth - 5,
                    Scene.screenHeight - 5,
                    40,
                    UiLayout.textColor,
                    UiLayout.textOutline);
        } else if (GameState.mode == 2) {
            // Level banner: a band twice the font height, with the placeholder [A] replaced by
            // level + 1, so level 0 shows 1.
            g.setColor(112, 200, 160);
            g.fillRect(Scene.areaX, Scene.areaY + 100, Scene.areaWidth, Engine.font.getHeight(g) << 1);
            Engine.font.drawString(g,
                    Engine.text.replace("\u7b2c [A] \u5173",
                            "[A]",
                            this.level + 1 + ""),
                    Scene.screenWidth / 2,
                    Scene.areaY + 100 + Engine.font.getHeight(g) / 2,
                    17,
                    UiLayout.textColor,
                    UiLayout.textOutline);
        } else if (GameState.mode == 4) {
            // The top panel slide is stepped here in render, so it advances with painting rather
            // than with advance. When titleUp is false it moves from 0 toward -70 by 10 per
            // slideInterval; when true it moves back up to 0.
            if (this.titleUp) {
                if (this.slideOffset != 0 && Engine.now - this.lastSlideTime >= this.slideInterval) {
                    this.lastSlideTime = Engine.now;
                    this.slideOffset += this.slideStep;
                    if (this.slideOffset > 0) {
                        this.slideOffset = 0;
                    }
                }
            } else if (this.slideOffset != this.slideLimit && Engine.now - this.lastSlideTime >= this.slideInterval) {
                this.lastSlideTime = Engine.now;
                this.slideOffset -= this.slideStep;
                if (this.slideOffset < this.slideLimit) {
                    this.slideOffset = this.slideLimit;
                }
            }
            // Draws the player's portrait, one of four frames chosen by Roster.player, followed by
            // money and lives, all shifted by the slide offset.
            Engine.sprites.drawFrame(g,
                    Resources.images[19],
                    0,
                    65 + this.slideOffset,
                    Roster.player,
                    4,
                    36);
            Engine.sprites.drawNumber(g,
                    Resources.images[8],
                    this.money,
                    12,
                    60 + this.slideOffset,
                    3,
                    4,
                    36);
            ImageDrawer.drawImage(g,
                    Resources.images[10],
                    70,
                    13 + this.slideOffset,
                    10);
            Engine.sprites.drawNumber(g,
                    Resources.images[9],
                    this.lives,
                    70,
                    13 + this.slideOffset,
                    0,
                    6);
            paintHud(g);
        } else if (GameState.mode == 5) {
            paintShop(g);
        } else if (GameState.mode == 6) {
            // Level-complete panel showing the money the player now holds, with only the left
            // button label because mode 6 handles only that key.
            g.setColor(112, 200, 160);
            g.fillRect(Scene.areaX + 5, Scene.areaY + 80, Scene.areaWidth - 10, Scene.areaHeight - 220);
            g.setColor(0, 100, 0);
            g.drawRect(Scene.areaX + 5, Scene.areaY + 80, Scene.areaWidth - 10, Scene.areaHeight - 220);
            Engine.font.drawString(g,
                    "[  " + UiStrings.resultMessages[0] + "  ]",
                    Scene.screenWidth / 2,
                    Scene.areaY + 90,
                    17,
                    UiLayout.titleColor,
                    UiLayout.titleOutline);
            Engine.font.drawString(g,
                    "\u83b7\u5f97\u91d1\u989d: " + this.money,
                    Scene.screenWidth / 2,
                    Scene.areaY + 100 + Engine.font.getHeight(g),
                    17,
                    UiLayout.textColor,
                    UiLayout.textOutline);
            Engine.font.drawString(g,
                    UiStrings.okBackButtons[0],
                    Scene.areaX + 10,
                    Scene.areaY + 80 + Scene.areaHeight - 220 - 5,
                    36,
                    UiLayout.titleColor,
                    UiLayout.titleOutline);
        } else if (GameState.mode == 7) {
            // Countdown panel showing the remaining countdown value, with both button labels
            // because mode 7 handles both soft keys.
            g.setColor(112, 200, 160);
            g.fillRect(Scene.areaX + 5, Scene.areaY + 80, Scene.areaWidth - 10, Scene.areaHeight - 220);
            g.setColor(0, 100, 0);
            g.drawRect(Scene.areaX + 5, Scene.areaY + 80, Scene.areaWidth - 10, Scene.areaHeight - 220);
            Engine.font.drawString(g,
                    "[  " + UiStrings.resultMessages[1] + "  ]",
                    Scene.screenWidth / 2,
                    Scene.areaY + 90,
                    17,
                    UiLayout.titleColor,
                    UiLayout.titleOutline);
            Engine.font.drawString(g,
                    "\u662f\u5426\u7ee7\u7eed?  " + this.countdown,
                    Scene.screenWidth / 2,
                    Scene.areaY + 100 + Engine.font.getHeight(g),
                    17,
                    UiLayout.textColor,
                    UiLayout.textOutline);
            Engine.font.drawString(g,
                    UiStrings.okBackButtons[0],
                    Scene.areaX + 10,
                    Scene.areaY + 80 + Scene.areaHeight - 220 - 5,
                    36,
                    UiLayout.titleColor,
                    UiLayout.titleOutline);
            Engine.font.drawString(g,
                    UiStrings.okBackButtons[1],
                    Scene.areaX + Scene.areaWidth - 10,
                    Scene.areaY + 80 + Scene.areaHeight - 220 - 5,
                    40,
                    UiLayout.titleColor,
                    UiLayout.titleOutline);
        } else if (GameState.mode == 8) {
            // Mode 8 panel naming the current character; only the left button label is drawn,
            // matching its single key.
            g.setColor(112, 200, 160);
            g.fillRect(Scene.areaX + 5, Scene.areaY + 80, Scene.areaWidth - 10, Scene.areaHeight - 220);
            g.setColor(0, 100, 0);
            g.drawRect(Scene.areaX + 5, Scene.areaY + 80, Scene.areaWidth - 10, Scene.areaHeight - 220);
            Engine.font.drawString(g,
                    "[  " + UiStrings.resultMessages[2] + "  ]",
                    Scene.screenWidth / 2,
                    Scene.areaY + 90,
                    17,
                    UiLayout.titleColor,
                    UiLayout.titleOutline);
            Engine.font.drawString(g,
                    UiStrings.characterNames[Roster.player],
                    Scene.screenWidth / 2,
                    Scene.areaY + 100 + Engine.font.getHeight(g),
                    17,
                    UiLayout.textColor,
                    UiLayout.textOutline);
            Engine.font.drawString(g,
                    UiStrings.okBackButtons[0],
                    Scene.areaX + 10,
                    Scene.areaY + 80 + Scene.areaHeight - 220 - 5,
                    36,
                    UiLayout.titleColor,
                    UiLayout.titleOutline);
        } else if (GameState.mode == 9) {
            paintMenu(g);
        }

        // Both dialogs share the mask and the yes/no labels in the bottom corners.
        switch (GameState.overlay) {
            case 0:
            case 1:
                Engine.drawMask(g);
                Engine.font.drawString(g,
                        UiStrings.yesNoButtons[0],
                        5,
                        Scene.screenHeight - 5,
                        36,
                        UiLayout.titleColor,
                        UiLayout.titleOutline);
                Engine.font.drawString(g,
                        UiStrings.yesNoButtons[1],
                        Scene.screenWidth - 5,
                        Scene.screenHeight - 5,
                        40,
                        UiLayout.titleColor,
                        UiLayout.titleOutline);
                break;
        }
        switch (GameState.overlay) {
            case 0:
            case 1:
                // Overlay 0 uses prompt 3 and overlay 1 uses prompt 4.
                Engine.font.drawString(g,
                        UiStrings.confirmPrompts[GameState.overlay + 3],
                        Scene.screenWidth / 2,
                        Scene.areaY + 130,
                        17,
                        UiLayout.titleColor,
                        UiLayout.titleOutline);
                break;
        }
        DialogPanel.instance.draw(g,
                Resources.images[23],
                Resources.images[24],
                new int[]{0, 246, 255});
    }

    /**
     * Draws the pause menu box and then the view for GameState.selection. Selection 1 shows the
     * sound setting, 2 shows help text, 0 and 3 show only the box, and -1 shows the four-item list
     * with the cursor item marked.
     */
    private void paintMenu(Graphics g) {
        g.setColor(112, 200, 160);
        g.fillRect(Scene.areaX + 5, Scene.areaY + 5, Scene.areaWidth - 10, Scene.areaHeight - 10);
        g.setColor(0, 100, 0);
        g.drawRect(Scene.areaX + 5, Scene.areaY + 5, Scene.areaWidth - 10, Scene.areaHeight - 10);
        switch (GameState.selection) {
            case 0:
                return;
            case 2:
                Engine.font.drawString(g,
                        UiStrings.mainMenuItems[4],
                        Scene.screenWidth / 2,
                        Scene.areaY + 15,
                        17,
                        UiLayout.titleColor,
                        UiLayout.titleOutline);
                Engine.text.drawWrapped(g,
                        "\u5bfc\u822a\u952e\u4e0a/\u6570\u5b57\u952e2\u4e3a\u4e0a\u65b9\u5411,\u5bfc\u822a\u952e\u5de6/\u6570\u5b57\u952e4\u4e3a\u5de6\u65b9\u5411,\u5bfc\u822a\u952e\u53f3/\u6570\u5b57\u952e6\u4e3a\u53f3\u65b9\u5411,\u5bfc\u822a\u952e\u4e0b/\u6570\u5b57\u952e8\u4e3a\u4e0b\u65b9\u5411,\u5bfc\u822a\u952e\u4e2d/\u6570\u5b57\u952e5\u4e3a\u91ca\u653e\u6ce1\u6ce1.\u6e38\u620f\u4e2d:\u53f3\u8f6f\u952e\u4e3a\u83dc\u5355,\u6570\u5b57\u952e1,3,7\u4e3a\u9053\u5177\u5feb\u6377\u952e.",
                        Scene.areaX + 37,
                        Scene.areaY + 95,
                        165,
                        130,
                        UiLayout.textColor,
                        UiLayout.textOutline,
                        2,
                        0);
                Engine.font.drawString(g,
                        UiStrings.okBackButtons[1],
                        Scene.screenWidth - 5,
                        Scene.screenHeight - 5,
                        40,
                        UiLayout.titleColor,
                        UiLayout.titleOutline);
                return;
            case 3:
                return;
            case 1:
                Engine.font.drawString(g,
                        UiStrings.mainMenuItems[3],
                        Scene.screenWidth / 2,
                        Scene.areaY + 10,
                        17,
                        UiLayout.titleColor,
                        UiLayout.titleOutline);
                // The option matching cursorOnFirst is wrapped in markers; the first option sits
                // at y + 110 and the second at y + 150.
                if (cursorOnFirst) {
                    Engine.font.drawString(g,
                            "> " + UiStrings.onOffOptions[0] + " <",
                            Scene.screenWidth / 2,
                            Scene.areaY + 110,
                            17,
                            UiLayout.titleColor,
                            UiLayout.titleOutline);
                    Engine.font.drawString(g,
                            UiStrings.onOffOptions[1],
                            Scene.screenWidth / 2,
                            Scene.areaY + 150,
                            17,
                            UiLayout.titleColor,
                            UiLayout.titleOutline);
                } else {
                    Engine.font.drawString(g,
                            UiStrings.onOffOptions[0],
                            Scene.screenWidth / 2,
                            Scene.areaY + 110,
                            17,
                            UiLayout.titleColor,
                            UiLayout.titleOutline);
                    Engine.font.drawString(g,
                            "> " + UiStrings.onOffOptions[1] + " <",
                            Scene.screenWidth / 2,
                            Scene.areaY + 150,
                            17,
                            UiLayout.titleColor,
                            UiLayout.titleOutline);
                }
                Engine.font.drawString(g,
                        UiStrings.okBackButtons[0],
                        5,
                        Scene.screenHeight - 5,
                        36,
                        UiLayout.titleColor,
                        UiLayout.titleOutline);
                Engine.font.drawString(g,
                        UiStrings.okBackButtons[1],
                        Scene.screenWidth - 5,
                        Scene.screenHeight - 5,
                        40,
                        UiLayout.titleColor,
                        UiLayout.titleOutline);
                return;
        }

        Engine.font.drawString(g,
                "[  游戏暂停  ]",
                Scene.screenWidth / 2,
                Scene.areaY + 60,
                17,
                UiLayout.titleColor,
                UiLayout.titleOutline);
        String label = null;
        // Rows are spaced by font height plus 5. With a font height of 12, the rows sit at areaY +
        // 100, 117, 134 and 151.
        for (int i = 0; i < 4; i++) {
            label = UiStrings.pauseMenuItems[i];
            if (i == GameState.cursor) {
                label = "> " + label + " <";
            }
            Engine.font.drawString(g,
                    label,
                    Scene.screenWidth / 2,
                    Scene.areaY + 100 + i * (5 + Engine.font.getHeight(g)),
                    17,
                    UiLayout.titleColor,
                    UiLayout.titleOutline);
        }
    }

    /**
     * Draws three item icons from slotQueue, then the money held and the price, name and
     * description of the middle slot. The middle slot is the one the purchase dialog buys.
     */
    private void paintShop(Graphics g) {
        g.setColor(112, 200, 160);
        g.fillRect(Scene.areaX + 5, Scene.areaY + 5, Scene.areaWidth - 10, Scene.areaHeight - 10);
        g.setColor(0, 100, 0);
        g.drawRect(Scene.areaX + 5, Scene.areaY + 5, Scene.areaWidth - 10, Scene.areaHeight - 10);
        Engine.font.drawString(g,
                "[  商店  ]",
                Scene.screenWidth / 2,
                Scene.areaY + 20,
                17,
                UiLayout.titleColor,
                UiLayout.titleOutline);
        for (int i = 0; i < this.slotQueue.length; i++) {
            // Icons sit 58 apart from areaX + 65. The frame count is slotMax + 1, so every index
            // the queue can hold has a frame.
            Engine.sprites.drawFrame(g,
                    Resources.images[35],
                    Scene.areaX + 65 + i * 58,
                    Scene.areaY + 165,
                    this.slotQueue[i],
                    this.slotMax + 1,
                    33);
        }
        Engine.font.drawString(g,
                "\u5269\u4f59\u91d1\u989d: " + this.money,
                Scene.screenWidth / 2,
                Scene.areaY + 230,
                17,
                UiLayout.textColor,
                UiLayout.textOutline);
        // The price is shown trimmed, just as it is trimmed before parsing in the purchase dialog.
        Engine.font.drawString(g,
                "\u9700\u8981\u91d1\u989d: " + UiStrings.itemEntries[this.slotQueue[1]][1].trim(),
                Scene.screenWidth / 2,
                Scene.screenHeight / 2 + 20,
                17,
                UiLayout.textColor,
                UiLayout.textOutline);
        Engine.font.drawString(g,
                UiStrings.itemEntries[this.slotQueue[1]][0],
                Scene.screenWidth / 2,
                Scene.screenHeight / 2 - 50 + Engine.font.getHeight(g) / 2,
                33,
                UiLayout.textColor,
                UiLayout.textOutline);
        Engine.text.drawWrapped(g,
                UiStrings.itemEntries[this.slotQueue[1]][2],
                Scene.screenWidth / 2 - 80,
                Scene.screenHeight / 2 + 35,
                160,
                UiLayout.textColor,
                UiLayout.textOutline,
                0,
                0);
        Engine.font.drawString(g,
                UiStrings.okBackButtons[0],
                5,
                Scene.screenHeight - 5,
                36,
                UiLayout.textColor,
                UiLayout.textOutline);
        Engine.font.drawString(g,
                UiStrings.okBackButtons[1],
                Scene.screenWidth - 5,
                Scene.screenHeight - 5,
                40,
                UiLayout.textColor,
                UiLayout.textOutline);
    }

    /**
     * Shifts the three-item shop strip one step per recursive call until direction reaches 0,
     * wrapping indices within 0..slotMax. From {3, 0, 1}, +1 gives {0, 1, 2} and -1 gives {2, 3,
     * 0}; a direction of 0 changes nothing.
     */
    private void rotateSlots(int direction) {
        if (direction > 0) {
            direction--;
            this.slotQueue[0] = this.slotQueue[1];
            this.slotQueue[1] = this.slotQueue[2];
            if (this.slotQueue[2] + 1 > this.slotMax) {
                this.slotQueue[2] = 0;
            } else {
                this.slotQueue[2] = this.slotQueue[2] + 1;
            }
            rotateSlots(direction);
            return;
        }
        if (direction < 0) {
            direction++;
            this.slotQueue[2] = this.slotQueue[1];
            this.slotQueue[1] = this.slotQueue[0];
            if (this.slotQueue[0] - 1 < 0) {
                this.slotQueue[0] = this.slotMax;
            } else {
                this.slotQueue[0] = this.slotQueue[0] - 1;
            }
            rotateSlots(direction);
        }
    }

    /**
     * Steps the footer slide, then draws the footer panel, the icons for filled inventory slots,
     * three further frames and a corner image, all shifted by panelOffset.
     */
    private void paintHud(Graphics g) {
        if (this.footerUp) {
            // The footer's offset has the opposite sign to the top panel's: footerUp brings it
            // back toward 0, and otherwise it grows toward 40 in steps of 10.
            if (this.panelOffset != 0 && Engine.now - this.lastPanelTime >= this.panelInterval) {
                this.lastPanelTime = Engine.now;
                this.panelOffset -= this.panelStep;
                if (this.panelOffset < 0) {
                    this.panelOffset = 0;
                }
            }
        } else if (this.panelOffset != this.panelMaxOffset && Engine.now - this.lastPanelTime >= this.panelInterval) {
            this.lastPanelTime = Engine.now;
            this.panelOffset += this.panelStep;
            if (this.panelOffset > this.panelMaxOffset) {
                this.panelOffset = this.panelMaxOffset;
            }
        }
        ImageDrawer.drawImage(g,
                Resources.images[20],
                0,
                Scene.screenHeight + this.panelOffset,
                36);
        // Each inventory slot is drawn only when it is not -1. The three slots sit at x 4, 33 and
        // 62, and the item index picks the frame.
        if (SaveSlots.getInstance().getSlot1() != -1) {
            Engine.sprites.drawFrame(g,
                    Resources.images[35],
                    4,
                    Scene.screenHeight - 5 + this.panelOffset,
                    SaveSlots.getInstance().getSlot1(),
                    4,
                    36);
        }
        if (SaveSlots.getInstance().getSlot2() != -1) {
            Engine.sprites.drawFrame(g,
                    Resources.images[35],
                    33,
                    Scene.screenHeight - 5 + this.panelOffset,
                    SaveSlots.getInstance().getSlot2(),
                    4,
                    36);
        }
        if (SaveSlots.getInstance().getSlot3() != -1) {
            Engine.sprites.drawFrame(g,
                    Resources.images[35],
                    62,
                    Scene.screenHeight - 5 + this.panelOffset,
                    SaveSlots.getInstance().getSlot3(),
                    4,
                    36);
        }
        // Three frames from image 37 at x 25, 55 and 85.
        for (int i = 0; i < 3; i++) {
            Engine.sprites.drawFrame(g,
                    Resources.images[37],
                    25 + i * 30,
                    Scene.screenHeight - 35 + this.panelOffset,
                    i,
                    3,
                    3);
        }
        ImageDrawer.drawImage(g,
                Resources.images[21],
                Scene.screenWidth - 3,
                Scene.screenHeight - 3 + this.panelOffset,
                40);
    }

    /**
     * Releases the same id list that initLevel passed to Resources.load.
     */
    public final void unloadSprites() {
        Resources.unload(this.spriteIds);
    }

    /**
     * Clears pending key state and resets the counters owned by the new mode, then stores the
     * mode. Every mode switch in this class goes through here.
     */
    public final void setMode(int mode) {
        // Clearing keys stops a press that caused the switch from also being handled by the new
        // mode in a later update.
        Input.keys.clear();
        switch (mode) {
            case 1:
                this.tutorialPage = 0;
                break;
            case 2:
                this.stepIndex = 0;
                break;
            case 5:
                // The shop opens with item 0 in the middle, slotMax to its left and 1 to its
                // right.
                this.slotQueue = new int[]{this.slotMax, 0, 1};
                break;
            case 7:
                this.countdown = 10;
                // The first countdown step comes a full tickIntervalMs after the screen opens.
                this.lastCountdownTime = Engine.now;
                break;
        }
        GameState.mode = mode;
    }

    /**
     * Applies a pause-menu choice. 0 resumes play and stores -1, 1 loads the sound highlight from
     * the current setting, 3 opens the quit dialog and leaves the selection unchanged, and any
     * other value is stored as given.
     */
    private void setSelection(int selection) {
        switch (selection) {
            case 0:
                setMode(4);
                selection = -1;
                break;
            case 1:
                cursorOnFirst = GameConfig.soundEnabled;
                break;
            case 3:
                GameState.overlay = 0;
                return;
        }
        GameState.selection = selection;
    }

    /**
     * Moves the pause cursor with wrap-around over the four items 0..3. From 0, -1 gives 3, and
     * from 3, +1 gives 0.
     */
    private static void moveCursor(int delta) {
        GameState.cursor += delta;
        if (GameState.cursor < 0) {
            GameState.cursor = 3;
        }
        if (GameState.cursor > 3) {
            GameState.cursor = 0;
        }
    }

    /**
     * Opens the pause menu only during play; in every other mode the call has no effect.
     */
    public final void pauseGame() {
        switch (GameState.mode) {
            case 4:
                setMode(9);
                return;
        }
    }

    /**
     * After the base handling, pauses play on an interruption only when AutoPause is enabled.
     */
    public final void onInterrupt() {
        super.onInterrupt();
        if (AutoPause.enabled) {
            pauseGame();
        }
    }

    protected final void handleKey(int keyCode, int type) {
        super.handleKey(keyCode, type);
    }

    /**
     * Its 30 entries set how many advance calls the level banner lasts before stepIndex wraps.
     */
    private int[] waveOffsets = new int[]{
        -160,
        -160,
        -160,
        -160,
        -160,
        -140,
        -120,
        -100,
        -80,
        -60,
        -40,
        -20,
        17,
        -16,
        12,
        -8,
        3,
        -2,
        1,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0
    };

    /**
     * Number of banner frames shown so far; setMode(2) resets it to 0.
     */
    private int stepIndex;

    /**
     * Engine.now value at the last countdown step.
     */
    private long lastCountdownTime = 0;

    private int tickIntervalMs = 1000;

    /**
     * Seconds-style counter shown on the mode 7 screen; setMode(7) sets it to 10.
     */
    private int countdown = 10;

    /**
     * Play frames counted since the current freeze began.
     */
    private int freezeFrames;

    /**
     * Length of a freeze, in play-mode advance calls.
     */
    private int freezeDuration = 60;

    /**
     * Set by freezeTime and cleared by advance once freezeDuration frames have passed.
     */
    public boolean timeFrozen;

    /**
     * Counts down by one per play frame and stops at 0.
     */
    public int revealTimer = 0;

    /**
     * True when the first sound option is highlighted, and that option applies sound on.
     */
    private boolean cursorOnFirst;

    /**
     * Integer wrappers for spriteTypeIds, filled by initLevel and passed to both load and unload.
     */
    private Vector spriteIds = new Vector();

    /**
     * Resource ids loaded for a level; initLevel compares the list size against this array's
     * length of 20.
     */
    private int[] spriteTypeIds = new int[]{
        1,
        2,
        3,
        6,
        7,
        8,
        9,
        10,
        11,
        12,
        13,
        14,
        18,
        19,
        20,
        21,
        23,
        24,
        35,
        37
    };

    /**
     * Item indices for the left, middle and right shop slots. It is null until setMode(5) fills
     * it, and paintShop and the purchase dialog read it.
     */
    private int[] slotQueue;

    private int spare = 0;

    /**
     * Highest item index; shop indices cycle through 0..3, which gives four icon frames.
     */
    private int slotMax = 3;

    /**
     * Index into UiStrings.helpTexts for the tutorial; it wraps to 0 when the tutorial ends.
     */
    private int tutorialPage = 0;

    public GameScene() {
    }
}
