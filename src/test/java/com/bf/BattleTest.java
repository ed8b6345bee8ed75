/*
 * Drives a running emulated game with key presses and reflective field access to check movement,
 * bubbles, block pushing, items, trapping and shortcut keys. Tests run in name order and share one
 * game: play starts it or reuses it, then returns the user's character. Helpers put characters,
 * bubbles and items on tiles by treating tiles as 24 pixels with centres at col * 24 + 12. Several
 * tests rely on where the starting map's blocks and walls lie.
 */
package com.bf;

import com.bf.config.GameState;
import com.bf.data.SaveSlots;
import com.bf.game.actors.DangerMap;
import com.bf.game.actors.Ghost;
import com.bf.game.actors.Roster;
import com.bf.game.item.Block;
import com.bf.game.item.BombLayer;
import com.bf.game.item.Box;
import com.bf.game.item.Pickup;
import com.bf.midlet.BF_MIDlet;
import com.bf.scene.GameScene;
import com.bf.ui.UiStrings;
import com.engine.core.base.scene.Scene;
import com.lib.game.kit.actor.Actor;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

    /**
     * The game scene shared by every test after the first call to play.
     */
    static GameScene s;

    /** Starts a new game once (character 0, tutorial skipped), freezes the computer players, returns the user's character. */
    static Ghost play() {
        BF_MIDlet app = Game.start();
        // The wait accepts either the title screen or the game scene, so later tests find the game
        // already running and skip the menu keys.
        Game.waitFor("menu", 30000, () -> Scene.current != null && (Scene.current == app.titleScene || Scene.current == s));
        s = app.scene;
        // Only on the first run: FIRE and two LEFT_SOFT presses reach the tutorial, and RIGHT_SOFT
        // skips it.
        if (Scene.current != s) {
            Game.press(Game.FIRE);
            Game.press(Game.LEFT_SOFT);
            Game.press(Game.LEFT_SOFT);
            Game.waitFor("tutorial", 30000, () -> Scene.current == s && GameState.mode == 1);
            Game.press(Game.RIGHT_SOFT);
        }
        // Both fields are set again on each call because earlier tests unfreeze time.
        Game.field(s.getClass(), s, "freezeFrames", Integer.MIN_VALUE);
        s.timeFrozen = true;
        Game.waitFor("play", 30000, () -> GameState.mode == 4);
        return ghost(Roster.player);
    }

    static int state(Ghost g) {
        return (Integer) Game.field(g.getClass(), g, "state", null);
    }

    static Ghost ghost(int kind) {
        // toArray takes a snapshot, so changes the game makes to objects during the loop cannot
        // upset it.
        for (Object o : s.objects.toArray()) {
            if (o instanceof Ghost && (Integer) Game.field(o.getClass(), o, "kind", null) == kind) {
                return (Ghost) o;
            }
        }
        return null;
    }

    static <T> T find(Class<T> c, int col, int row) {
        for (Object o : s.objects.toArray()) {
            // An actor's tile is its centre divided by 24.
            if (c.isInstance(o) && ((Actor) o).x / 24 == col && ((Actor) o).y / 24 == row) {
                return c.cast(o);
            }
        }
        return null;
    }

    static void at(Ghost g, int col, int row) {
        // Two frames are waited so the move has taken effect before the test goes on.
        g.setTarget(col * 24 + 12, row * 24 + 12);
        Game.frames(2);
    }

    static Box bubble(int col, int row, int power) {
        // Owner 3 means this bubble's return goes to Roster.bombs[3] and leaves the user's count
        // alone.
        Box b = new Box(col * 24 + 12, row * 24 + 12, power, 3);
        s.objects.addElement(b);
        return b;
    }

    private static Pickup item(int col, int type) {
        // Test items are always put on row 14.
        Pickup p = new Pickup(col * 24 + 12, 14 * 24 + 12);
        p.type = type;
        s.objects.addElement(p);
        return p;
    }

    private static int count(Class<?> c) {
        int n = 0;
        for (Object o : s.objects.toArray()) {
            n += c.isInstance(o) ? 1 : 0;
        }
        return n;
    }

    private static void walk(int key, Game.Condition until) {
        // Unlike Game.hold, the key stays down until the condition holds, then is released, with
        // two frames to settle.
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        d.keyPressed(key);
        Game.waitFor("walk", 10000, until);
        d.keyReleased(key);
        Game.frames(2);
    }

    @Test
    public void a_moveStopAndBubble() {
        Ghost p = play(), c = ghost(1);
        at(c, 12, 5);
        at(p, 12, 4);
        // Holding up stops against the block at column 12, row 3 at y = 102, and holding right
        // stops at x = 306.
        Game.hold(Game.UP, 600);
        assertEquals(102, p.y);
        Game.hold(Game.RIGHT, 600);
        assertEquals(306, p.x);
        // The second press places nothing: the user's single bubble is already down and the count
        // is 0.
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Box b = find(Box.class, 12, 4);
        assertEquals(0, Roster.bombs[Roster.player]);
        // Once the user has walked off, the bubble is solid, so holding right stops at x = 282 and
        // cannot re-enter its tile.
        walk(Game.LEFT, () -> p.x <= 282);
        Game.hold(Game.RIGHT, 500);
        assertEquals(282, p.x);
        walk(Game.LEFT, () -> p.x < 264);
        // The blast reaches the computer below and the block above; state 2 is read as trapped.
        Game.waitFor("burst", 10000, () -> b.exploded && state(c) == 2);
        assertNull(find(Block.class, 12, 3));
        Game.waitFor("bubble back", 5000, () -> Roster.bombs[Roster.player] == 1);
        // The user, who walked left out of the flames, is still in state 1.
        assertEquals(1, state(p));
    }

    @Test
    public void b_pushBlocks() {
        Ghost p = play();
        Block e = find(Block.class, 6, 10), f = find(Block.class, 5, 4);
        at(p, 6, 9);
        Game.hold(Game.DOWN, 500);
        // Facing the block at column 6, row 10, FIRE pushes it down one row and places no bubble,
        // so the count stays 1.
        Game.press(Game.FIRE);
        assertEquals(11 * 24 + 12, e.y);
        assertEquals(1, Roster.bombs[Roster.player]);
        at(p, 5, 3);
        Game.hold(Game.DOWN, 500);
        // Facing the block at column 5, row 4, FIRE leaves it in place, and a bubble appears on
        // the user's tile instead.
        Game.press(Game.FIRE);
        assertEquals(4 * 24 + 12, f.y);
        assertNotNull(find(Box.class, 5, 3));
        // Ending with the bubble back leaves the count at 1 for the next test.
        at(p, 7, 3);
        Game.waitFor("bubble back", 10000, () -> Roster.bombs[Roster.player] == 1);
    }

    @Test
    public void c_itemsTakeEffect() {
        Ghost p = play();
        // Money and power are read before the pickups so the gains can be checked.
        int money = s.money, power = (Integer) Game.field(p.getClass(), p, "power", null);
        Pickup[] items = {item(2, 6), item(3, 1), item(4, 5)};
        at(p, 1, 14);
        walk(Game.RIGHT, () -> !s.objects.contains(items[2]));
        assertEquals(money + 20, s.money);
        assertEquals(power + 1, Game.field(p.getClass(), p, "power", null));
        assertFalse(s.objects.contains(items[0]) || s.objects.contains(items[1]));
        // The status text shown belongs to the last item taken, type 5.
        assertEquals(UiStrings.itemEffects[5][1], Game.field(p.getClass(), p, "text", null));
        int x = p.x;
        // Holding LEFT now moves the user right, so the type 5 item reverses that key.
        Game.hold(Game.LEFT, 300);
        assertTrue(p.x > x);
    }

    @Test
    public void d_trappedDiesRespawnsOrIsKilled() {
        Ghost p = play(), c = ghost(2);
        // Lives and the number of pickups are read before the trap.
        int lives = s.lives, items = count(Pickup.class);
        at(p, 4, 7);
        at(c, 5, 7);
        // Power 1 reaches one tile to the right, so the neighbouring computer is trapped too.
        bubble(4, 7, 1);
        Game.waitFor("trapped", 10000, () -> state(p) == 2 && state(c) == 2);
        s.timeFrozen = false; // two frames for the moved computer to update its hit box
        Game.frames(2);
        s.timeFrozen = true;
        Game.waitFor("respawn", 15000, () -> state(p) == 1);
        // Respawning costs one life, and at least three more pickups are in the scene than before.
        assertEquals(lives - 1, s.lives);
        assertTrue(count(Pickup.class) >= items + 3);
        at(p, 6, 7);
        // Walking left into the trapped computer removes it from the scene.
        walk(Game.LEFT, () -> !s.objects.contains(c));
    }

    @Test
    public void e_shortcutItems() {
        Ghost p = play();
        SaveSlots slots = SaveSlots.getInstance();
        // Slots 1, 2 and 3 hold items 0, 1 and 2, which keys 1, 3 and 7 then use in turn.
        slots.setSlot1(0);
        slots.setSlot2(1);
        slots.setSlot3(2);
        at(p, 10, 7);
        bubble(10, 7, 1);
        Game.waitFor("trapped", 10000, () -> state(p) == 2);
        // Key 1 frees the trapped user at once.
        Game.press('1');
        assertEquals(1, state(p));
        s.timeFrozen = false;
        Game.press('3');
        assertTrue(s.timeFrozen);
        s.revealTimer = 0;
        Game.press('7');
        assertTrue(s.revealTimer > 0);
        // After use the three slots sum to -3, each one read as -1.
        assertEquals(-3, slots.getSlot1() + slots.getSlot2() + slots.getSlot3());
        slots.setSlot1(3);
        Game.press('1');
        // Item 3 from slot 1 sets the user's power to 5.
        assertEquals(5, Game.field(p.getClass(), p, "power", null));
    }

    @Test
    public void f_blastReachChainAndDangerGrid() {
        at(play(), 13, 7);
        Block a = find(Block.class, 7, 7), b = find(Block.class, 4, 9), c = find(Block.class, 11, 9);
        Box first = bubble(7, 9, 5);
        // Up ends on the block at column 7, row 7; down is blocked at once; left ends on the block
        // at column 4, row 9; right ends on the block at column 11, row 9.
        Game.waitFor("reach", 5000, () -> Arrays.equals(new int[]{2, 0, 3, 4}, first.reach));
        int[][] g = DangerMap.grid;
        // The eleven marked tiles are the bubble's own tile, its ten flame tiles and the solid
        // tile just below it.
        Game.waitFor("danger", 5000, () -> g[9][7] + g[8][7] + g[7][7] + g[10][7] + g[9][4] + g[9][5] + g[9][6]
                + g[9][8] + g[9][9] + g[9][10] + g[9][11] == 11);
        // The tiles just past each flame end, and one diagonal neighbour, stay unmarked.
        assertEquals(0, g[9][3] + g[11][7] + g[9][12] + g[8][8]);
        Box second = bubble(9, 9, 1);
        // With a huge fuse, the second bubble can burst only through the first one's flames.
        Game.field(second.getClass(), second, "fuse", 9999);
        Game.waitFor("chain", 10000, () -> second.exploded);
        for (Block k : new Block[]{a, b, c}) {
            assertFalse(s.objects.contains(k));
        }
        // Of the three blocks broken, only the one at column 4, row 9 hid an item.
        assertNotNull(find(Pickup.class, 4, 9));
        assertNull(find(Pickup.class, 7, 7));
        assertNull(find(Pickup.class, 11, 9));
    }

    @Test
    public void g_blockPushRefusesEdgeWallAndBubble() {
        play();
        Block k = find(Block.class, 0, 10);
        // Left is off the map and the tile to the right is not free, so both pushes fail.
        assertFalse(k.push(2));
        assertFalse(k.push(3));
        // A bubble flag on the tile below refuses the push until it is cleared.
        BombLayer.current.occupied[11][0] = 1;
        assertFalse(k.push(1));
        BombLayer.current.occupied[11][0] = 0;
        assertTrue(k.push(1));
        // The rect moved with the block, and its top-left is now column 0, row 11 in pixels.
        assertArrayEquals(new int[]{0, 264, 24, 24, 1}, k.rects[0]);
    }
}
