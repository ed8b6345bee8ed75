/*
 * Ghost is one grid-walking character, either the player or a computer-driven rival, that moves in
 * four directions, drops bombs or pushes blocks, collects pickups and goes from active to trapped
 * to defeated. Each frame, handleInput turns key state into direction, moving and actions for the
 * player only. update runs the mode-based planner for other kinds, picks a heading from the first
 * queued waypoint, and calls move(). move() probes the body box one step ahead against tiles,
 * blocks, bombs and other characters, shrinking the step until it fits and applying any pickup it
 * touches. render draws the sprite from direction, moving and frame, and also carries out the
 * defeat outcome in state 3; shared state lives in the scene's cells, items and ghosts lists,
 * DangerMap.grid, BombLayer occupancy and Roster bomb counts.
 */
package com.bf.game.actors;

import com.bf.data.GameController;
import com.bf.data.SaveSlots;
import com.bf.game.item.Block;
import com.bf.game.item.BombLayer;
import com.bf.game.item.Box;
import com.bf.game.item.Pickup;
import com.bf.game.world.view.Stage;
import com.bf.midlet.BF_MIDlet;
import com.bf.ui.DialogPanel;
import com.bf.ui.UiLayout;
import com.bf.ui.UiStrings;
import com.engine.core.base.Engine;
import com.engine.core.base.res.Resources;
import com.engine.core.base.scene.Scene;
import com.lib.game.kit.actor.Actor;
import com.lib.game.kit.actor.Waypoint;
import com.lib.game.kit.device.Input;
import com.lib.game.kit.map.layer.TileLayer;
import com.lib.tools.util.PathFinder;
import com.lib.tools.util.Rects;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A character's life runs through state: 1 active, 2 trapped after an unshielded hit, and 3
 * defeated, which is processed in render. State 0 is drawn like 1 but neither moves nor reacts to
 * keys. Only the kind equal to Roster.player reads keys; every other kind is steered by the
 * planner in update.
 */
public final class Ghost extends Actor {

    /**
     * Shared by every route search of this character; each search overwrites result, so callers
     * copy it into path straight away.
     */
    private PathFinder pathFinder = new PathFinder();
    private int state;
    /**
     * Passed to each Box this character drops; raised by pickup type 1 and by command 3.
     */
    private int power;
    /**
     * Width and height of the body box (boxes[0]) used for walking collision; the hit box
     * (boxes[1]) is twice as large and is what other characters touch.
     */
    private int bodyWidth = 12;
    private int bodyHeight = 12;
    private int hitWidth = 24;
    private int hitHeight = 24;
    /**
     * Row index into UiLayout.speedTable; pickups cap it at 3.
     */
    private int speedLevel;
    /**
     * Pixels moved per move tick; recomputed each update and may be shrunk by move() to fit
     * obstacles or to stop on a waypoint.
     */
    private int step;
    /**
     * Minimum Engine.now gap between two moves, read from column 1 of the speed table row.
     */
    private int moveDelay;
    private long lastMoveTime;
    /**
     * Update ticks a trapped character waits before it is defeated.
     */
    private int trapDuration = 100;
    private int trapTimer = 0;
    /**
     * Absorbs exactly one onHurt call, then clears.
     */
    private boolean shielded = false;
    /**
     * Update ticks of slowdown left; while above zero the step is forced to 1.
     */
    private int slowTimer = 0;
    /**
     * Update ticks left with swapped direction keys; it only affects key handling, not AI
     * steering.
     */
    private int reverseTimer = 0;
    /**
     * Number of update ticks the blink runs after blinkTicks is reset; blinkIndex walks
     * blinkPattern, and its 0 entry hides the player on that tick, so the player is hidden one
     * tick in four.
     */
    private int blinkDuration = 60;
    private int blinkTicks;
    private int blinkIndex;
    private int[] blinkPattern = {0, 1, 1, 1};
    /**
     * Indexes Roster.bombs and is compared with Roster.player; spriteKind picks the image through
     * UiLayout.spriteIds.
     */
    private int kind;
    private int spriteKind;
    /**
     * 0 moves toward smaller y, 1 toward larger y, 2 toward smaller x, 3 toward larger x, as
     * applied in update and move().
     */
    private int direction;
    /**
     * 1 while walking, 0 while standing; render also uses it to choose the still or the animated
     * frame.
     */
    private int moving;
    /**
     * Row 0 is the body box and row 1 the hit box, each laid out as {left, top, width, height,
     * enabled}; both are repositioned from x and y at the end of update.
     */
    public int[][] boxes;
    private int frame = 0;
    private int frameCount = 2;
    /**
     * AI plan: 0 choosing or wandering, 2 heading to an item, 3 heading to a trapped character, 4
     * heading to the player; these are the only values setMode receives.
     */
    private int mode;
    /**
     * False makes the next mode-0 tick pick a new goal; setMode(0) leaves it set, so after a route
     * ends the character wanders until replanDelay has passed since planTime.
     */
    private boolean planned = false;
    private int replanDelay = 1000;
    private long planTime;
    /**
     * Minimum Engine.now gap between two random wander steps.
     */
    private int wanderDelay = 100;
    private long wanderTime;
    /**
     * Set after a bomb drop, or when a route to the player meets a cell reading 1; the next wander
     * draw is then limited to the eight two-cell turning patterns.
     */
    private boolean justDropped = false;
    /**
     * Pool of candidate step patterns; pickRandomStep draws from it without replacement.
     */
    private Vector stepChoices = new Vector();
    /**
     * True for an update tick in which no waypoint gave a heading, which stops the walk.
     */
    private boolean idle;
    /**
     * Queue of Waypoint cell centres; update heads for element 0 and drops it once x and y equal
     * its position exactly.
     */
    private Vector path = new Vector();
    private int nextDir;
    private int animDelay;
    /**
     * Top-left corner of the body box shifted by one step, as tested by move().
     */
    private int probeX;
    private int probeY;
    /**
     * Window of grid cells around the character that move() checks, clipped to the stage.
     */
    private int scanCol;
    private int scanRow;
    private int scanCols;
    private int scanRows;
    private int scanRadius = 1;
    /**
     * Floating pickup text for the player; textTicks counts renders, not updates.
     */
    private boolean showingText;
    private int textTicks = 0;
    private int textDuration = 20;
    private String text;

    /**
     * Starts active (state 1), facing direction 1 and standing, with both boxes enabled and power
     * taken from UiLayout.startPower. blinkTicks starts at 0, so the player blinks at the start.
     * Both boxes sit at the origin until the first update positions them.
     */
    public Ghost(int kind) {
        super();
        this.state = 1;
        this.kind = kind;
        this.spriteKind = kind;
        this.direction = 1;
        this.moving = 0;
        this.boxes = new int[][]{
                {0, 0, this.bodyWidth, this.bodyHeight, 1},
                {0, 0, this.hitWidth, this.hitHeight, 1}};
        this.speedLevel = 0;
        this.power = UiLayout.startPower;
        this.mode = 0;
        this.blinkTicks = 0;
    }

    /**
     * Reads key state for one frame. The three slot keys come first and end the method whenever
     * pressed, even with an empty slot (-1), so on that frame no dropping or steering happens. A
     * used slot is reset to -1 after its command runs, so each stored command fires once.
     */
    public final void handleInput() {
        /*判断是否有指令*/
        if (this.kind == Roster.player) {
            if (Input.keys.isPressed(2)) {
                if (SaveSlots.getInstance().getSlot1() != -1) {
                    runCommand(SaveSlots.getInstance().getSlot1());
                    SaveSlots.getInstance().setSlot1(-1);
                }
                return;
            }
            if (Input.keys.isPressed(8)) {
                if (SaveSlots.getInstance().getSlot2() != -1) {
                    runCommand(SaveSlots.getInstance().getSlot2());
                    SaveSlots.getInstance().setSlot2(-1);
                }
                return;
            }
            if (Input.keys.isPressed(128)) {
                if (SaveSlots.getInstance().getSlot3() != -1) {
                    runCommand(SaveSlots.getInstance().getSlot3());
                    SaveSlots.getInstance().setSlot3(-1);
                }
                return;
            }
        }

        // Only state 1 lets the player act; trapped or defeated characters ignore keys.
        switch (this.state) {
            case 0: {
                return;
            }
            case 1: {
                if (this.kind == Roster.player) {
                    /*玩家控制模式*/
                    if (Input.keys.isPressed(16384) || Input.keys.isPressed(32)) {
                        // A press, not a hold, so one key press makes at most one bomb drop or one
                        // push.
                        dropBox();
                    }
                    // while reversed, every direction key moves the opposite way
                    if (Input.keys.isHeld(1024) || Input.keys.isHeld(4)) {
                        // When several pairs are held, the first one in this chain wins. While
                        // reverseTimer is above zero, this pair turns the character to direction 1
                        // instead of 0.
                        if (this.reverseTimer > 0) {
                            this.direction = 1;
                        } else {
                            this.direction = 0;
                        }
                        this.moving = 1;
                    } else if (Input.keys.isHeld(2048) || Input.keys.isHeld(256)) {
                        if (this.reverseTimer > 0) {
                            this.direction = 0;
                        } else {
                            this.direction = 1;
                        }
                        this.moving = 1;
                    } else if (Input.keys.isHeld(4096) || Input.keys.isHeld(16)) {
                        if (this.reverseTimer > 0) {
                            this.direction = 3;
                        } else {
                            this.direction = 2;
                        }
                        this.moving = 1;
                    } else if (Input.keys.isHeld(8192) || Input.keys.isHeld(64)) {
                        if (this.reverseTimer > 0) {
                            this.direction = 2;
                        } else {
                            this.direction = 3;
                        }
                        this.moving = 1;
                    } else {
                        // No direction key held: the walk stops but the facing stays, so render
                        // shows the still frame for the last direction.
                        if (this.moving == 1) {
                            this.moving = 0;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Despite the name, this moves the character at once to the given pixel position; the boxes
     * follow at the next update.
     */
    public final void setTarget(int x0, int y0) {
        this.x = x0;
        this.y = y0;
    }

    /**
     * Applies one stored slot command: 0 restores the active state with a fresh blink, 1 calls the
     * scene's freezeTime, 2 sets the scene's revealTimer to 200, and 3 raises bomb power. Other
     * values do nothing.
     */
    private void runCommand(int command) {
        switch (command) {
            case 0:
                this.moving = 0;
                this.state = 1;
                this.blinkTicks = 0;
                return;
            case 1:
                BF_MIDlet.app.scene.freezeTime();
                return;
            case 2:
                BF_MIDlet.app.scene.revealTimer = 200;
                return;
            case 3:
                // Power below 5 jumps to 5, otherwise it grows by one: power 3 becomes 5, and
                // power 5 becomes 6.
                if (this.power < 5) {
                    this.power = 5;
                    return;
                }
                this.power++;
                break;
            default:
                break;
        }
    }

    /**
     * Either pushes a block in front or drops a bomb on the current cell, never both. The front
     * cell comes from the facing and is clamped to the grid. The body box is shifted 2 pixels the
     * same way, so only a block already touching the front edge counts.
     */
    private void dropBox() {
        // Example with a tile size of 16: x 40, y 72 and facing 3 give col 3, row 4 before the
        // shift, then col 4 and a probe moved 2 pixels right.
        int col = this.x / Stage.tileSize;
        int row = this.y / Stage.tileSize;
        int offsetX = 0, offsetY = 0;
        switch (this.direction) {
            case 0: {
                row -= 1;
                offsetY -= 2;
                break;
            }
            case 1: {
                row += 1;
                offsetY += 2;
                break;
            }
            case 2: {
                col -= 1;
                offsetX -= 2;
                break;
            }
            case 3: {
                col += 1;
                offsetX += 2;
                break;
            }
            default:
                break;
        }
        // Clamping keeps the cells lookup in range at the stage edge; at the edge the clamped cell
        // can be the character's own cell.
        if (col >= Stage.columns) col = Stage.columns - 1;
        if (row >= Stage.rows) row = Stage.rows - 1;
        if (col < 0) col = 0;
        if (row < 0) row = 0;

        // pushing a block in front uses up the action
        boolean pushed = false;
        // Only a solid block of this level's block kind can be pushed. The first one whose push
        // succeeds ends the search, and a refused push lets later blocks in the same cell be
        // tried.
        for (int n = 0; n < BF_MIDlet.app.scene.cells[row][col].size(); n++) {
            Object obj = BF_MIDlet.app.scene.cells[row][col].elementAt(n);
            if (obj instanceof Block) {
                Block block = (Block) obj;
                if (block.kind == UiLayout.blockKinds[BF_MIDlet.app.scene.level]
                        && block.rects[0][4] != 0
                        && Rects.intersects(this.boxes[0][0] + offsetX, this.boxes[0][1] + offsetY,
                        this.boxes[0][2], this.boxes[0][3],
                        block.rects[0][0], block.rects[0][1], block.rects[0][2], block.rects[0][3])) {
                    Engine.log("have box");
                    if (block.push(this.direction)) {
                        pushed = true;
                        break;
                    }
                }
            }
        }

        boolean placed = false;
        if (!pushed) {
            // A bomb needs a remaining count for this kind and a free BombLayer cell under the
            // character, not the front cell. Marking the cell at once stops a second bomb from
            // landing on it.
            if (Roster.bombs[this.kind] > 0) {
                if (BombLayer.current.occupied[this.y / Stage.tileSize][this.x / Stage.tileSize] == 0) {
                    BombLayer.current.occupied[this.y / Stage.tileSize][this.x / Stage.tileSize] = 1;
                    placed = true;
                }
            }
        }

        if (placed) {/*生成盒子*/
            // The bomb is centred on the own cell, wherever the character stands inside it.
            int bombX = this.x / Stage.tileSize * Stage.tileSize + Stage.tileSize / 2;
            int bombY = this.y / Stage.tileSize * Stage.tileSize + Stage.tileSize / 2;
            BF_MIDlet.app.scene.objects.addElement(new Box(bombX, bombY, this.power, this.kind));

            Roster.bombs[this.kind]--;
            // Makes the next AI wander step draw only from the turning escape patterns.
            this.justDropped = true;
        }
    }

    /**
     * A shield absorbs the hit and is used up. Otherwise an active character becomes trapped and
     * is snapped to its cell centre. Other states ignore the hit, so repeated hits do not restart
     * the trap countdown.
     */
    public final void onHurt() {
        Engine.log("PPMan hurt");

        if (this.shielded) {
            this.shielded = false;
            return;
        }

        if (this.state == 1) {
            this.state = 2;
            this.setTarget(
                    this.x / Stage.tileSize * Stage.tileSize + Stage.tileSize / 2,
                    this.y / Stage.tileSize * Stage.tileSize + Stage.tileSize / 2);
        }
    }

    /**
     * One game tick. Non-player characters are skipped entirely while the scene's timeFrozen is
     * set, including their trap countdown. In state 1 it ages timers, lets the AI plan and pick a
     * heading, takes step and delays from the speed table, moves, and tracks waypoints, camera and
     * blink. In state 2 it counts toward defeat; the boxes are re-placed on x and y at the end in
     * every state.
     */
    public final void update() {
        if (this.kind == Roster.player || !BF_MIDlet.app.scene.timeFrozen) {
            switch (this.state) {
                case 0:
                    this.trapTimer = 0;
                    break;
                case 1: {
                    // Advances the walk cycle, wrapping frame back to 0 after frameCount frames.
                    if (Engine.now - this.animDelay >= 0L) {
                        this.frame++;
                        if (this.frame >= this.frameCount) this.frame = 0;
                    }

                    // Slow and reverse effects are counted in update ticks; the value 60 set by a
                    // pickup lasts 60 ticks.
                    if (this.slowTimer > 0) this.slowTimer--;

                    if (this.reverseTimer > 0) this.reverseTimer--;

                    if (this.kind != Roster.player) {  /*非游戏玩家*/
                        switch (this.mode) {
                            case 0: {
                                // Planning happens once per goal, in this order: a trapped
                                // character, then a random item, then a bomb beside a block, then
                                // the player. The first one that yields a route or a drop is used.
                                if (!this.planned) {
                                    // go after a trapped character first
                                    int[] target = null;
                                    // When several characters are trapped, the last one in the
                                    // list becomes the target.
                                    for (int n = 0; n < BF_MIDlet.app.scene.ghosts.size(); n++) {
                                        Ghost other = (Ghost) BF_MIDlet.app.scene.ghosts.elementAt(n);
                                        if (other.state == 2) {
                                            target = new int[]{other.x / Stage.tileSize, other.y / Stage.tileSize};
                                        }
                                    }

                                    boolean toTrapped = false;
                                    if (target != null) {
                                        // Cells are passed column first, and result entries are
                                        // read back as column then row; entry 0 is skipped, so
                                        // waypoints start from the following entry.
                                        this.pathFinder.find(DangerMap.grid,
                                                this.x / Stage.tileSize, this.y / Stage.tileSize,
                                                target[0], target[1]);
                                        // A two-entry result is accepted here, while item and
                                        // player routes need more than two entries.
                                        if (this.pathFinder.result != null && this.pathFinder.result.length > 1) {
                                            for (int n = 1; n < this.pathFinder.result.length; n++) {
                                                this.path.addElement(new Waypoint(cellCenter(this.pathFinder.result[n][1],
                                                        this.pathFinder.result[n][0])));
                                            }
                                            toTrapped = true;
                                        }
                                    }

                                    if (toTrapped) {
                                        this.setMode(3);
                                    } else {
                                        boolean toItem = false;
                                        // Items are considered on about half of the plans. Types 4
                                        // and 5 are never chosen as goals, and the last other item
                                        // in the list is the one tried.
                                        if (Engine.random(2) == 0) {
                                            int[] itemCell = null;
                                            for (int n = 0; n < BF_MIDlet.app.scene.items.size(); n++) {
                                                Pickup pickup = (Pickup) BF_MIDlet.app.scene.items.elementAt(n);
                                                if (pickup.type != 4 && pickup.type != 5) {
                                                    itemCell = new int[]{pickup.x / Stage.tileSize,
                                                            pickup.y / Stage.tileSize};
                                                }
                                            }
                                            if (itemCell != null) {
                                                this.pathFinder.find(DangerMap.grid,
                                                        this.x / Stage.tileSize, this.y / Stage.tileSize,
                                                        itemCell[0], itemCell[1]);
                                                // A result of two entries or fewer is rejected, so
                                                // the plan falls through to the bomb and player
                                                // choices.
                                                if (this.pathFinder.result != null && this.pathFinder.result.length > 2) {
                                                    for (int n = 1; n < this.pathFinder.result.length; n++) {
                                                        this.path.addElement(new Waypoint(cellCenter(
                                                                this.pathFinder.result[n][1],
                                                                this.pathFinder.result[n][0])));
                                                    }
                                                    toItem = true;
                                                }
                                            }
                                        }

                                        if (toItem) {
                                            this.setMode(2);
                                        } else {
                                            // drop a bomb beside a block only when a random hiding spot is open
                                            boolean drop = false;
                                            // The bomb branch needs bombs left and a block of any
                                            // kind in one of the four neighbouring cells.
                                            if (Roster.bombs[this.kind] > 0) {
                                                int col = this.x / Stage.tileSize;
                                                int row = this.y / Stage.tileSize;
                                                boolean nearBlock = this.hasBlockAt(row - 1, col);
                                                if (!nearBlock) {
                                                    nearBlock = this.hasBlockAt(row + 1, col);
                                                }
                                                if (!nearBlock) {
                                                    nearBlock = this.hasBlockAt(row, col - 1);
                                                }
                                                if (!nearBlock) {
                                                    nearBlock = this.hasBlockAt(row, col + 1);
                                                }
                                                if (nearBlock) {
                                                    // The 12 choices are the eight turning patterns
                                                    // (0-7) and the four straight two-cell runs (8-11);
                                                    // the single-step patterns 12-15 are left out here.
                                                    this.stepChoices.removeAllElements();
                                                    for (int n = 0; n < 12; n++) {
                                                        this.stepChoices.addElement(new Integer(n));
                                                    }
                                                    boolean canHide;
                                                    if (this.stepChoices.size() != 0) {
                                                        // One choice is drawn and tested directly; if its
                                                        // cells are open, the drop goes ahead without
                                                        // queuing waypoints. Otherwise pickRandomStep tries
                                                        // the remaining choices and queues the first open
                                                        // one. Each test checks bounds before indexing the
                                                        // grid.
                                                        Integer choice = (Integer) this.stepChoices.elementAt(
                                                                Engine.random(this.stepChoices.size()));
                                                        int value = choice.intValue();
                                                        this.stepChoices.removeElement(choice);
                                                        switch (value) {
                                                            case 0:
                                                                // Choice 0 needs the cell above and the cell up-left
                                                                // to be in range and not 1; from row 4, col 3 these
                                                                // are row 3 col 3 and row 3 col 2.
                                                                canHide = (row - 1 >= 0 && DangerMap.grid[row - 1][col] != 1
                                                                        && row - 1 >= 0 && col - 1 >= 0
                                                                        && DangerMap.grid[row - 1][col - 1] != 1)
                                                                        || this.pickRandomStep(row, col);
                                                                break;
                                                            case 1:
                                                                canHide = (row - 1 >= 0 && DangerMap.grid[row - 1][col] != 1
                                                                        && row - 1 >= 0 && col + 1 < Stage.columns
                                                                        && DangerMap.grid[row - 1][col + 1] != 1)
                                                                        || this.pickRandomStep(row, col);
                                                                break;
                                                            case 2:
                                                                canHide = (row + 1 < Stage.rows && DangerMap.grid[row + 1][col] != 1
                                                                        && row + 1 < Stage.rows && col - 1 >= 0
                                                                        && DangerMap.grid[row + 1][col - 1] != 1)
                                                                        || this.pickRandomStep(row, col);
                                                                break;
                                                            case 3:
                                                                canHide = (row + 1 < Stage.rows && DangerMap.grid[row + 1][col] != 1
                                                                        && row + 1 < Stage.rows && col + 1 < Stage.columns
                                                                        && DangerMap.grid[row + 1][col + 1] != 1)
                                                                        || this.pickRandomStep(row, col);
                                                                break;
                                                            case 4:
                                                                canHide = (col - 1 >= 0 && DangerMap.grid[row][col - 1] != 1
                                                                        && col - 1 >= 0 && row - 1 >= 0
                                                                        && DangerMap.grid[row - 1][col - 1] != 1)
                                                                        || this.pickRandomStep(row, col);
                                                                break;
                                                            case 5:
                                                                canHide = (col - 1 >= 0 && DangerMap.grid[row][col - 1] != 1
                                                                        && col - 1 >= 0 && row + 1 < Stage.rows
                                                                        && DangerMap.grid[row + 1][col - 1] != 1)
                                                                        || this.pickRandomStep(row, col);
                                                                break;
                                                            case 6:
                                                                canHide = (col + 1 < Stage.columns && DangerMap.grid[row][col + 1] != 1
                                                                        && col + 1 < Stage.columns && row - 1 >= 0
                                                                        && DangerMap.grid[row - 1][col + 1] != 1)
                                                                        || this.pickRandomStep(row, col);
                                                                break;
                                                            case 7:
                                                                canHide = (col + 1 < Stage.columns && DangerMap.grid[row][col + 1] != 1
                                                                        && col + 1 < Stage.columns && row + 1 < Stage.rows
                                                                        && DangerMap.grid[row + 1][col + 1] != 1)
                                                                        || this.pickRandomStep(row, col);
                                                                break;
                                                            case 8:
                                                                canHide = (row - 1 >= 0 && DangerMap.grid[row - 1][col] != 1
                                                                        && row - 2 >= 0 && DangerMap.grid[row - 2][col] != 1)
                                                                        || this.pickRandomStep(row, col);
                                                                break;
                                                            case 9:
                                                                canHide = (row + 1 < Stage.rows && DangerMap.grid[row + 1][col] != 1
                                                                        && row + 2 < Stage.rows && DangerMap.grid[row + 2][col] != 1)
                                                                        || this.pickRandomStep(row, col);
                                                                break;
                                                            case 10:
                                                                canHide = (col - 1 >= 0 && DangerMap.grid[row][col - 1] != 1
                                                                        && col - 2 >= 0 && DangerMap.grid[row][col - 2] != 1)
                                                                        || this.pickRandomStep(row, col);
                                                                break;
                                                            case 11:
                                                                canHide = (col + 1 < Stage.columns && DangerMap.grid[row][col + 1] != 1
                                                                        && col + 2 < Stage.columns && DangerMap.grid[row][col + 2] != 1)
                                                                        || this.pickRandomStep(row, col);
                                                                break;
                                                            default:
                                                                canHide = true;
                                                                break;
                                                        }
                                                    } else {
                                                        canHide = false;
                                                    }
                                                    drop = canHide;
                                                }
                                            }

                                            // With no drop, a route to the player is tried; if
                                            // none is found nothing is queued, and later ticks
                                            // wander.
                                            if (drop) {
                                                this.dropBox();
                                            } else if (this.tryRoute()) {
                                                this.setMode(4);
                                            }
                                        }
                                    }

                                    // Plan time is stored even when nothing was chosen, so the
                                    // next plan waits at least replanDelay.
                                    this.planned = true;
                                    this.planTime = Engine.now;
                                    break;
                                }

                                int col = this.x / Stage.tileSize;
                                int row = this.y / Stage.tileSize;
                                // A new plan is allowed only when the own cell does not read 1,
                                // replanDelay has passed and the queue is empty; otherwise the
                                // character keeps wandering.
                                if (DangerMap.grid[row][col] != 1
                                        && Engine.now - this.planTime >= this.replanDelay
                                        && this.path.size() == 0) {
                                    this.planned = false;
                                    break;
                                }

                                switch (this.path.size()) {
                                    case 0: {
                                        // Wander picks one random step pattern at most once per
                                        // wanderDelay. After a drop only choices 0-7 are offered,
                                        // and the flag is cleared for the next draw.
                                        if (Engine.now - this.wanderTime >= this.wanderDelay) {
                                            this.wanderTime = Engine.now;
                                            this.stepChoices.removeAllElements();

                                            int count = 16;
                                            if (this.justDropped) {
                                                count = 8;
                                                this.justDropped = false;
                                            }

                                            for (int n = 0; n < count; n++) {
                                                this.stepChoices.addElement(new Integer(n));
                                            }

                                            // On failure nothing is queued, and the character
                                            // stands still until the next draw.
                                            if (!this.pickRandomStep(row, col)) {
                                                Engine.log("no runPath");
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            // Item and trapped-character routes are abandoned when the own cell
                            // reads 1 or the queue runs out; setMode(0) clears any leftover
                            // waypoints.
                            case 2: {
                                int col = this.x / Stage.tileSize;
                                int row = this.y / Stage.tileSize;
                                if (DangerMap.grid[row][col] == 1) {
                                    this.setMode(0);
                                }
                                if (this.path.size() == 0) {
                                    this.setMode(0);
                                }
                                break;
                            }
                            case 3: {
                                int col = this.x / Stage.tileSize;
                                int row = this.y / Stage.tileSize;
                                if (DangerMap.grid[row][col] == 1) {
                                    this.setMode(0);
                                }
                                if (this.path.size() == 0) {
                                    this.setMode(0);
                                }
                                break;
                            }
                            // A route to the player ends with a bomb drop on arrival. Meeting a
                            // cell reading 1 on the way abandons it and limits the next wander to
                            // the turning patterns.
                            case 4: {
                                int col = this.x / Stage.tileSize;
                                int row = this.y / Stage.tileSize;
                                if (DangerMap.grid[row][col] == 1) {
                                    this.setMode(0);
                                    this.justDropped = true;
                                }
                                if (this.path.size() == 0) {
                                    this.setMode(0);
                                    this.dropBox();
                                }
                                break;
                            }
                            default:
                                break;
                        }

                        // The heading comes from the first waypoint: horizontal distance is closed
                        // first, then vertical, so each leg is walked as an L.
                        this.idle = true;

                        if (this.path.size() > 0) {/*　建立走法　*/
                            Waypoint next = (Waypoint) this.path.elementAt(0);

                            this.nextDir = -1;
                            // Example: at (40, 72) with waypoint (56, 72), x is smaller, giving
                            // direction 3; at (56, 72) with waypoint (56, 56), y is larger, giving
                            // direction 0.
                            if (this.nextDir == -1 && this.x > next.pos[0]) {
                                this.nextDir = 2;
                            }
                            if (this.nextDir == -1 && this.x < next.pos[0]) {
                                this.nextDir = 3;
                            }
                            if (this.nextDir == -1 && this.y > next.pos[1]) {
                                this.nextDir = 0;
                            }
                            if (this.nextDir == -1 && this.y < next.pos[1]) {
                                this.nextDir = 1;
                            }

                            switch (this.nextDir) {
                                case 0: {
                                    this.direction = 0;
                                    this.moving = 1;
                                    break;
                                }
                                case 1: {
                                    this.direction = 1;
                                    this.moving = 1;
                                    break;
                                }
                                case 2: {
                                    this.direction = 2;
                                    this.moving = 1;
                                    break;
                                }
                                case 3: {
                                    this.direction = 3;
                                    this.moving = 1;
                                    break;
                                }
                                default:
                                    break;
                            }

                            if (this.nextDir != -1) this.idle = false;
                        }
                        // Reaching a waypoint, or having none, stops the walk for this tick.
                        if (this.idle && this.moving == 1) this.moving = 0;
                    }

                    // Staying active holds the trap countdown at 0, so a new trap always starts
                    // counting from zero.
                    this.trapTimer = 0;

                    // Speed table columns per speedLevel row: 0 is the animation delay, 1 the move
                    // delay, and 2 the step size.
                    this.moveDelay = UiLayout.speedTable[this.speedLevel][1];

                    // Slowdown overrides the table with a 1-pixel step and an animation delay of
                    // 200.
                    if (this.slowTimer > 0) {
                        this.step = 1;
                        this.animDelay = 200;
                    } else {
                        // From level 3 on, AI characters take the step size from the next row, so
                        // speedLevel 3 reads row 4; speedTable must hold that extra row.
                        if (BF_MIDlet.app.scene.level >= 3 && this.kind != Roster.player) {
                            this.step = UiLayout.speedTable[this.speedLevel + 1][2];
                        } else {
                            this.step = UiLayout.speedTable[this.speedLevel][2];
                        }
                        this.animDelay = UiLayout.speedTable[this.speedLevel][0];
                    }

                    switch (this.moving) {
                        case 1: {
                            // A move happens only when moveDelay has passed since the last one.
                            // move() may shrink step before it is applied, and a false result
                            // leaves the position unchanged.
                            if (Engine.now - this.lastMoveTime >= this.moveDelay) {
                                this.lastMoveTime = Engine.now;
                                if (this.move()) {
                                    switch (this.direction) {
                                        case 0: {
                                            this.y -= this.step;
                                            break;
                                        }
                                        case 1: {
                                            this.y += this.step;
                                            break;
                                        }
                                        case 2: {
                                            this.x -= this.step;
                                            break;
                                        }
                                        case 3: {
                                            this.x += this.step;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    if (this.kind == Roster.player) {
                        // Keeps the player centred in the view; scrollTo receives the view's
                        // top-left corner.
                        Stage.scrollTo(
                                this.x - Stage.viewWidth / 2,
                                this.y - Stage.viewHeight / 2,
                                true);
                    } else {
                        if (this.path.size() > 0) {
                            Waypoint next = (Waypoint) this.path.elementAt(0);
                            // Exact equality is reachable because move() trims the step so it
                            // lands on the waypoint coordinate.
                            if (next.pos[0] == this.x && next.pos[1] == this.y) {
                                this.path.removeElement(next);
                            }
                        }
                    }

                    if (this.kind == Roster.player) {
                        // titleUp is cleared while the player is within 70 pixels of the view top,
                        // and footerUp while it is within 40 pixels of the screen bottom.
                        if (this.y - Stage.cameraY() < 70) {
                            BF_MIDlet.app.scene.titleUp = false;
                        } else {
                            BF_MIDlet.app.scene.titleUp = true;
                        }
                        if (this.y - Stage.cameraY() > Scene.screenHeight - 40) {
                            BF_MIDlet.app.scene.footerUp = false;
                        } else {
                            BF_MIDlet.app.scene.footerUp = true;
                        }
                    }

                    // The blink runs for blinkDuration ticks after blinkTicks is reset, stepping
                    // blinkIndex through the pattern.
                    if (this.blinkTicks < this.blinkDuration) {
                        this.blinkTicks++;
                        this.blinkIndex++;
                        if (this.blinkIndex >= this.blinkPattern.length) this.blinkIndex = 0;
                    }

                    break;
                }
                case 2: {
                    // The trap lasts trapDuration update ticks unless move() frees or defeats the
                    // character first through contact.
                    this.trapTimer++;
                    if (this.trapTimer >= this.trapDuration) {
                        this.startChase();
                    }
                    break;
                }
                default:
                    break;
            }

            // For the 12-pixel body, the body box spans y - 10 to y + 2 and is centred on x; the
            // hit box is centred on both x and y.
            this.boxes[0][0] = this.x - this.boxes[0][2] / 2;
            this.boxes[0][1] = this.y - this.boxes[0][3] + 2;
            this.boxes[1][0] = this.x - this.boxes[1][2] / 2;
            this.boxes[1][1] = this.y - this.boxes[1][3] / 2;
        }
    }

    /**
     * Pixel centre of a cell, returned as {x, y} although the arguments are row then col. With a
     * tile size of 16, row 2 col 3 gives {56, 40}.
     */
    private static int[] cellCenter(int row, int col) {
        return new int[]{
                col * Stage.tileSize + Stage.tileSize / 2,
                row * Stage.tileSize + Stage.tileSize / 2};
    }

    /**
     * Draws patterns at random from stepChoices, removing each one, and appends the waypoints of
     * the first pattern whose cells are in bounds and do not read 1 in DangerMap.grid. Patterns
     * 0-7 go one cell straight then one sideways, 8-11 go two cells straight, and 12-15 go to a
     * single neighbour. Returns false once the pool is empty; a value outside 0-15 returns true
     * with nothing queued.
     */
    private boolean pickRandomStep(int row, int col) {
        while (this.stepChoices.size() != 0) {
            Integer choice = (Integer) this.stepChoices.elementAt(Engine.random(this.stepChoices.size()));
            int value = choice.intValue();
            this.stepChoices.removeElement(choice);
            switch (value) {
                case 0: {
                    // Bounds are tested before each grid index, so the order of the && operands
                    // must stay as it is.
                    if (row - 1 >= 0 && DangerMap.grid[row - 1][col] != 1
                            && (row - 1 >= 0 && col - 1 >= 0 && DangerMap.grid[row - 1][col - 1] != 1)) {
                        this.path.addElement(new Waypoint(cellCenter(row - 1, col)));
                        this.path.addElement(new Waypoint(cellCenter(row - 1, col - 1)));
                        return true;
                    }
                    break;
                }
                case 1: {
                    if (row - 1 >= 0 && DangerMap.grid[row - 1][col] != 1
                            && (row - 1 >= 0 && col + 1 < Stage.columns && DangerMap.grid[row - 1][col + 1] != 1)) {
                        this.path.addElement(new Waypoint(cellCenter(row - 1, col)));
                        this.path.addElement(new Waypoint(cellCenter(row - 1, col + 1)));
                        return true;
                    }
                    break;
                }
                case 2: {
                    if (row + 1 < Stage.rows && DangerMap.grid[row + 1][col] != 1
                            && (row + 1 < Stage.rows && col - 1 >= 0 && DangerMap.grid[row + 1][col - 1] != 1)) {
                        this.path.addElement(new Waypoint(cellCenter(row + 1, col)));
                        this.path.addElement(new Waypoint(cellCenter(row + 1, col - 1)));
                        return true;
                    }
                    break;
                }
                case 3: {
                    if (row + 1 < Stage.rows && DangerMap.grid[row + 1][col] != 1
                            && (row + 1 < Stage.rows && col + 1 < Stage.columns && DangerMap.grid[row + 1][col + 1] != 1)) {
                        this.path.addElement(new Waypoint(cellCenter(row + 1, col)));
                        this.path.addElement(new Waypoint(cellCenter(row + 1, col + 1)));
                        return true;
                    }
                    break;
                }
                case 4: {
                    if (col - 1 >= 0 && DangerMap.grid[row][col - 1] != 1
                            && (col - 1 >= 0 && row - 1 >= 0 && DangerMap.grid[row - 1][col - 1] != 1)) {
                        this.path.addElement(new Waypoint(cellCenter(row, col - 1)));
                        this.path.addElement(new Waypoint(cellCenter(row - 1, col - 1)));
                        return true;
                    }
                    break;
                }
                case 5: {
                    if (col - 1 >= 0 && DangerMap.grid[row][col - 1] != 1
                            && (col - 1 >= 0 && row + 1 < Stage.rows && DangerMap.grid[row + 1][col - 1] != 1)) {
                        this.path.addElement(new Waypoint(cellCenter(row, col - 1)));
                        this.path.addElement(new Waypoint(cellCenter(row + 1, col - 1)));
                        return true;
                    }
                    break;
                }
                case 6: {
                    if (col + 1 < Stage.columns && DangerMap.grid[row][col + 1] != 1
                            && (col + 1 < Stage.columns && row - 1 >= 0 && DangerMap.grid[row - 1][col + 1] != 1)) {
                        this.path.addElement(new Waypoint(cellCenter(row, col + 1)));
                        this.path.addElement(new Waypoint(cellCenter(row - 1, col + 1)));
                        return true;
                    }
                    break;
                }
                case 7: {
                    if (col + 1 < Stage.columns && DangerMap.grid[row][col + 1] != 1
                            && (col + 1 < Stage.columns && row + 1 < Stage.rows && DangerMap.grid[row + 1][col + 1] != 1)) {
                        this.path.addElement(new Waypoint(cellCenter(row, col + 1)));
                        this.path.addElement(new Waypoint(cellCenter(row + 1, col + 1)));
                        return true;
                    }
                    break;
                }
                case 8: {
                    if (row - 1 >= 0 && DangerMap.grid[row - 1][col] != 1
                            && (row - 2 >= 0 && DangerMap.grid[row - 2][col] != 1)) {
                        this.path.addElement(new Waypoint(cellCenter(row - 1, col)));
                        this.path.addElement(new Waypoint(cellCenter(row - 2, col)));
                        return true;
                    }
                    break;
                }
                case 9: {
                    if (row + 1 < Stage.rows && DangerMap.grid[row + 1][col] != 1
                            && (row + 2 < Stage.rows && DangerMap.grid[row + 2][col] != 1)) {
                        this.path.addElement(new Waypoint(cellCenter(row + 1, col)));
                        this.path.addElement(new Waypoint(cellCenter(row + 2, col)));
                        return true;
                    }
                    break;
                }
                case 10: {
                    if (col - 1 >= 0 && DangerMap.grid[row][col - 1] != 1
                            && (col - 2 >= 0 && DangerMap.grid[row][col - 2] != 1)) {
                        this.path.addElement(new Waypoint(cellCenter(row, col - 1)));
                        this.path.addElement(new Waypoint(cellCenter(row, col - 2)));
                        return true;
                    }
                    break;
                }
                case 11: {
                    if (col + 1 < Stage.columns && DangerMap.grid[row][col + 1] != 1
                            && (col + 2 < Stage.columns && DangerMap.grid[row][col + 2] != 1)) {
                        this.path.addElement(new Waypoint(cellCenter(row, col + 1)));
                        this.path.addElement(new Waypoint(cellCenter(row, col + 2)));
                        return true;
                    }
                    break;
                }
                case 12: {
                    // Single-step patterns reach the pool only through wander when no drop has
                    // just happened.
                    if (row - 1 >= 0 && DangerMap.grid[row - 1][col] != 1) {
                        this.path.addElement(new Waypoint(cellCenter(row - 1, col)));
                        return true;
                    }
                    break;
                }
                case 13: {
                    if (row + 1 < Stage.rows && DangerMap.grid[row + 1][col] != 1) {
                        this.path.addElement(new Waypoint(cellCenter(row + 1, col)));
                        return true;
                    }
                    break;
                }
                case 14: {
                    if (col - 1 >= 0 && DangerMap.grid[row][col - 1] != 1) {
                        this.path.addElement(new Waypoint(cellCenter(row, col - 1)));
                        return true;
                    }
                    break;
                }
                case 15: {
                    if (col + 1 < Stage.columns && DangerMap.grid[row][col + 1] != 1) {
                        this.path.addElement(new Waypoint(cellCenter(row, col + 1)));
                        return true;
                    }
                    break;
                }
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * True when the cell is on the stage and holds any Block, whatever its kind or solid flag;
     * off-stage cells give false.
     */
    private boolean hasBlockAt(int row, int col) {
        if (row >= 0 && col >= 0 && row < Stage.rows && col < Stage.columns) {
            for (int n = 0; n < BF_MIDlet.app.scene.cells[row][col].size(); n++) {
                Object obj = BF_MIDlet.app.scene.cells[row][col].elementAt(n);
                if (obj instanceof Block) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On about one plan in three, routes to the player's cell and queues the route if it has more
     * than two entries. The player is the last ghosts entry whose kind equals Roster.player.
     * Otherwise it returns false with nothing queued.
     */
    private boolean tryRoute() {
        if (Engine.random(3) == 0) {
            int[] playerCell = null;
            for (int n = 0; n < BF_MIDlet.app.scene.ghosts.size(); n++) {
                Ghost other = (Ghost) BF_MIDlet.app.scene.ghosts.elementAt(n);
                if (other.kind == Roster.player) {
                    playerCell = new int[]{other.x / Stage.tileSize, other.y / Stage.tileSize};
                }
            }
            if (playerCell != null) {
                this.pathFinder.find(DangerMap.grid, this.x / Stage.tileSize, this.y / Stage.tileSize,
                        playerCell[0], playerCell[1]);
                if (this.pathFinder.result != null && this.pathFinder.result.length > 2) {
                    for (int n = 1; n < this.pathFinder.result.length; n++) {
                        this.path.addElement(new Waypoint(cellCenter(this.pathFinder.result[n][1],
                                this.pathFinder.result[n][0])));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Entering mode 0 drops any queued waypoints; other modes keep the queue the planner has just
     * filled.
     */
    private void setMode(final int newMode) {
        switch (newMode) {
            case 0: {
                this.path.removeAllElements();
                break;
            }
            default:
                break;
        }
        this.mode = newMode;
    }

    /**
     * Checks whether the body box can advance by step in the current direction, and returns
     * whether the caller should move. Any obstacle shrinks step by one and restarts the checks;
     * when step reaches 0 the AI mode is also reset, and a collision at step 0 returns false.
     * Along the way it applies pickups it touches, settles contact with other characters and trims
     * the step so a waypoint is not overshot.
     */
    private boolean move() {
        retry:
        while (true) {
            this.probeX = this.boxes[0][0];
            this.probeY = this.boxes[0][1];

            switch (this.direction) {
                case 0:
                    this.probeY -= this.step;
                    break;
                case 1:
                    this.probeY += this.step;
                    break;
                case 2:
                    this.probeX -= this.step;
                    break;
                case 3:
                    this.probeX += this.step;
                    break;
                default:
                    break;
            }

            // The scan covers the 3x3 cells around the own cell, and clipping keeps scanCol +
            // scanCols within columns. With 13 columns and own col 12, scanCol is 11 and scanCols
            // becomes 2.
            this.scanCols = (this.scanRadius << 1) + 1;
            this.scanRows = (this.scanRadius << 1) + 1;
            this.scanCol = this.x / Stage.tileSize - this.scanRadius;
            this.scanRow = this.y / Stage.tileSize - this.scanRadius;

            // At col 0, scanCol -1 becomes 0 and scanCols drops from 3 to 2.
            if (this.scanCol < 0) {
                this.scanCols += this.scanCol;
                this.scanCol = 0;
            }
            if (this.scanRow < 0) {
                this.scanRows += this.scanRow;
                this.scanRow = 0;
            }
            if (this.scanCol + this.scanCols >= Stage.columns) {
                this.scanCols -= this.scanCol + this.scanCols - Stage.columns;
            }
            if (this.scanRow + this.scanRows >= Stage.rows) {
                this.scanRows -= this.scanRow + this.scanRows - Stage.rows;
            }

            // on a blocked step, retry with a smaller one
            if (!Rects.contains(0, 0, Stage.width, Stage.height,
                    this.probeX, this.probeY, this.boxes[0][2], this.boxes[0][3])) {
                // Stage bounds use the same shrink-and-retry as obstacles, so at an edge the
                // character closes the last gap pixel by pixel.
                if (this.step != 0) {
                    this.step--;
                    if (this.step == 0) {
                        this.setMode(0);
                    }
                    continue;
                }
                return false;
            }

            for (int row = this.scanRow; row < this.scanRow + this.scanRows; row++) {
                for (int col = this.scanCol; col < this.scanCol + this.scanCols; col++) {
                    // Collision tiles are read from layer 0; only entries with a nonzero flag at
                    // index 4 block.
                    int[] tile = TileLayer.collision[0][row][col];
                    if (tile[4] != 0
                            && Rects.intersects(this.probeX, this.probeY, this.boxes[0][2], this.boxes[0][3],
                            tile[0], tile[1], tile[2], tile[3])) {
                        if (this.step != 0) {/*内部障碍物*/
                            this.step--;
                            if (this.step == 0) {
                                this.setMode(0);
                            }
                            continue retry;
                        }
                        return false;
                    }

                    for (int n = 0; n < BF_MIDlet.app.scene.cells[row][col].size(); n++) {
                        Object obj = BF_MIDlet.app.scene.cells[row][col].elementAt(n);

                        if (obj instanceof Block) {
                            Block block = (Block) obj;
                            if (block.rects[0][4] != 0
                                    && Rects.intersects(this.probeX, this.probeY, this.boxes[0][2], this.boxes[0][3],
                                    block.rects[0][0], block.rects[0][1], block.rects[0][2], block.rects[0][3])) {
                                if (this.step != 0) {/*外部障碍物*/
                                    this.step--;
                                    if (this.step == 0) {
                                        this.setMode(0);
                                    }
                                    continue retry;
                                }
                                return false;
                            }
                        } else if (obj instanceof Ghost && this != obj) {
                            // Characters do not block each other; contact with the other's hit box
                            // settles traps instead. Contact involving the player calls the other
                            // side's startChase, which only acts on a trapped character. Between
                            // two AI characters, a trapped one is freed and its blink restarts.
                            Ghost other = (Ghost) obj;
                            if (other.boxes[1][4] != 0
                                    && Rects.intersects(this.probeX, this.probeY, this.boxes[0][2], this.boxes[0][3],
                                    other.boxes[1][0], other.boxes[1][1], other.boxes[1][2], other.boxes[1][3])) {
                                if (this.kind == Roster.player) {
                                    other.startChase();
                                } else if (other.kind == Roster.player) {
                                    other.startChase();
                                } else {
                                    if (other.state == 2) {
                                        other.state = 1;
                                        other.blinkTicks = 0;
                                    }
                                }
                            }
                        } else if (obj instanceof Box) {
                            Box bomb = (Box) obj;
                            // Bombs block like blocks, using their own hitbox row and its enabled
                            // flag.
                            if (bomb.hitbox[4] != 0
                                    && Rects.intersects(this.probeX, this.probeY, this.boxes[0][2], this.boxes[0][3],
                                    bomb.hitbox[0], bomb.hitbox[1], bomb.hitbox[2], bomb.hitbox[3])) {
                                if (this.step != 0) {
                                    this.step--;
                                    if (this.step == 0) {
                                        this.setMode(0);
                                    }
                                    continue retry;
                                }
                                return false;
                            }
                        }
                    }
                }

                // Runs for each scanned row after that row's cells pass. Each run applies and
                // removes at most one touched pickup, from both the objects and the items lists.
                int index = 0;
                while (index < BF_MIDlet.app.scene.items.size()) {
                    Pickup pickup = (Pickup) BF_MIDlet.app.scene.items.elementAt(index);
                    if (!Rects.intersects(this.probeX, this.probeY, this.boxes[0][2], this.boxes[0][3],
                            pickup.rect[0], pickup.rect[1], pickup.rect[2], pickup.rect[3])) {
                        index++;
                        continue;
                    }

                    /*内部物品，例如磁铁，彩虹*/
                    int type = pickup.type;
                    apply:
                    {
                        // Effects: 0 raises the speed level up to 3, 1 adds power, 2 gives a
                        // one-hit shield, 3 adds a bomb, 4 slows for 60 ticks, 5 reverses keys for
                        // 60 ticks, and 6 adds 20 money for the player only. Any other type skips
                        // the text, but the pickup is still removed.
                        switch (type) {
                            case 0: {
                                this.speedLevel++;
                                if (this.speedLevel > 3) this.speedLevel = 3;
                                break;
                            }
                            case 1: {
                                this.power++;
                                break;
                            }
                            case 2: {
                                if (!this.shielded) this.shielded = true;
                                break;
                            }
                            case 3: {
                                Roster.bombs[this.kind]++;
                                break;
                            }
                            case 4: {
                                this.slowTimer = 60;
                                break;
                            }
                            case 5: {
                                this.reverseTimer = 60;
                                break;
                            }
                            case 6: {
                                if (this.kind == Roster.player) BF_MIDlet.app.scene.money += 20;
                                break;
                            }
                            default:
                                break apply;
                        }
                        // The text shown is column 1 of the type's row in UiStrings.itemEffects.
                        this.showingText = true;
                        this.text = UiStrings.itemEffects[type][1];
                        this.textTicks = 0;
                    }
                    BF_MIDlet.app.scene.objects.removeElement(pickup);
                    BF_MIDlet.app.scene.items.removeElement(pickup);
                    break;
                }

                // Trims step so the move lands exactly on the next waypoint's coordinate: moving
                // down from y 40 with step 3 toward y 42 gives step 2.
                if (this.path.size() > 0) {/*提前停止*/
                    Waypoint next = (Waypoint) this.path.elementAt(0);
                    switch (this.direction) {
                        case 0: {
                            if (this.y - this.step < next.pos[1]) {
                                this.step = this.y - next.pos[1];
                            }
                            break;
                        }
                        case 1: {
                            if (this.y + this.step > next.pos[1]) {
                                this.step = next.pos[1] - this.y;
                            }
                            break;
                        }
                        case 2: {
                            if (this.x - this.step < next.pos[0]) {
                                this.step = this.x - next.pos[0];
                            }
                            break;
                        }
                        case 3: {
                            if (this.x + this.step > next.pos[0]) {
                                this.step = next.pos[0] - this.x;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            // Reached once every scanned row has passed without a blocking collision.
            return true;
        }
    }

    /**
     * Draws the character relative to the camera and, in state 3, carries out the defeat outcome.
     * For the 12-pixel body it sets the body box top to y - 6, while update uses y - 10.
     */
    public final void render(Graphics graphics) {
        this.boxes[0][0] = this.x - this.boxes[0][2] / 2;
        this.boxes[0][1] = this.y - this.boxes[0][3] / 2;
        this.screenX = this.x - Stage.cameraX();
        this.screenY = this.y - Stage.cameraY();

        switch (this.state) {
            case 0:
            case 1: {
                // AI characters are always drawn; the player is hidden on pattern-0 ticks while
                // blinking.
                if (this.kind != Roster.player || this.blinkTicks >= this.blinkDuration
                        || this.blinkPattern[this.blinkIndex] == 1) {
                    // When DialogPanel reports the screen position outside its area, drawing is
                    // skipped and the position is logged.
                    if (!DialogPanel.instance.isOutsideX(this.screenX) && !DialogPanel.instance.isOutsideY(this.screenY)) {
                        // Frame layout by direction: 0 uses frames 0 and 1, 1 uses 4 and 5, and 2
                        // and 3 share frames 2 and 3, with 2 drawn mirrored. Standing shows the
                        // first frame of each pair.
                        switch (this.direction) {
                            case 0: {
                                switch (this.moving) {
                                    case 0:
                                        Engine.sprites.drawFrame(graphics, Resources.images[UiLayout.spriteIds[this.spriteKind]],
                                                this.screenX, this.screenY, 0, 6, 33);
                                        break;
                                    case 1:
                                        Engine.sprites.drawFrame(graphics, Resources.images[UiLayout.spriteIds[this.spriteKind]],
                                                this.screenX, this.screenY, this.frame, 6, 33);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            case 1: {
                                switch (this.moving) {
                                    case 0:
                                        Engine.sprites.drawFrame(graphics, Resources.images[UiLayout.spriteIds[this.spriteKind]],
                                                this.screenX, this.screenY, 4, 6, 33);
                                        break;
                                    case 1:
                                        Engine.sprites.drawFrame(graphics, Resources.images[UiLayout.spriteIds[this.spriteKind]],
                                                this.screenX, this.screenY, 4 + this.frame, 6, 33);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            case 2: {
                                switch (this.moving) {
                                    case 0:
                                        Engine.sprites.drawFrame(graphics, Resources.images[UiLayout.spriteIds[this.spriteKind]],
                                                this.screenX, this.screenY, 2, 6, 33, Sprite.TRANS_MIRROR);
                                        break;
                                    case 1:
                                        Engine.sprites.drawFrame(graphics, Resources.images[UiLayout.spriteIds[this.spriteKind]],
                                                this.screenX, this.screenY, 2 + this.frame, 6, 33, Sprite.TRANS_MIRROR);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            case 3: {
                                switch (this.moving) {
                                    case 0:
                                        Engine.sprites.drawFrame(graphics, Resources.images[UiLayout.spriteIds[this.spriteKind]],
                                                this.screenX, this.screenY, 2, 6, 33);
                                        break;
                                    case 1:
                                        Engine.sprites.drawFrame(graphics, Resources.images[UiLayout.spriteIds[this.spriteKind]],
                                                this.screenX, this.screenY, 2 + this.frame, 6, 33);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else {/*停止使用绘图指令*/
                        Engine.log(this.screenX + " " + this.screenY);
                    }
                }

                // The text rises one pixel per render from 25 pixels above the sprite and is
                // dropped after textDuration renders. Only the player shows it, although AI
                // pickups set it too.
                if (this.showingText && this.kind == Roster.player) {
                    this.textTicks++;
                    Engine.font.drawString(graphics, this.text,
                            this.screenX, this.screenY - 25 - this.textTicks,
                            33, UiLayout.textColor, UiLayout.textOutline);
                    if (this.textTicks >= this.textDuration) {
                        this.textTicks = 0;
                        this.showingText = false;
                        return;
                    }
                }
                break;
            }
            // A trapped character draws frame 0 of image 1 and nothing else.
            case 2: {
                Engine.sprites.drawFrame(graphics, Resources.images[1],
                        this.screenX, this.screenY,
                        0,
                        2, 3);
                return;
            }
            // Defeat is handled while drawing: frame 1 of image 1 is shown, then
            // Engine.randomRange(3, 6) items are scattered at the cell centre.
            case 3: {
                Engine.sprites.drawFrame(graphics, Resources.images[1],
                        this.screenX, this.screenY,
                        1,
                        2, 3);

                int[] center = cellCenter(this.y / Stage.tileSize, this.x / Stage.tileSize);
                BF_MIDlet.app.scene.addItems(Engine.randomRange(3, 6), center[0], center[1]);

                if (this.kind == Roster.player) {
                    // With more than one life left, the player respawns at one of four UiLayout
                    // spawn points, standing, active and blinking again. On the last life it
                    // leaves the objects list, and the scene switches to mode 7.
                    if (BF_MIDlet.app.scene.lives > 1) {
                        BF_MIDlet.app.scene.lives--;
                        int spawn = Engine.random(4);
                        this.setTarget(UiLayout.spawnPoints[spawn][0], UiLayout.spawnPoints[spawn][1]);
                        this.moving = 0;
                        this.state = 1;
                        this.blinkTicks = 0;
                        return;
                    }
                    BF_MIDlet.app.scene.objects.removeElement(this);
                    BF_MIDlet.app.scene.setMode(7);
                    return;
                }

                // An AI character leaves both lists. When one entry remains in ghosts, the scene
                // moves to mode 6, or to mode 8 on level 14 when GameController reports no full
                // version.
                BF_MIDlet.app.scene.objects.removeElement(this);
                BF_MIDlet.app.scene.ghosts.removeElement(this);
                if (BF_MIDlet.app.scene.ghosts.size() == 1) {
                    if (!GameController.getInstance().isFullVersion() && BF_MIDlet.app.scene.level == 14) {
                        BF_MIDlet.app.scene.setMode(8);
                        return;
                    }
                    BF_MIDlet.app.scene.setMode(6);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Turns a trapped character into a defeated one; any other state is left unchanged, so calling
     * it on an active character has no effect.
     */
    private void startChase() {
        if (this.state == 2) this.state = 3;
    }
}
