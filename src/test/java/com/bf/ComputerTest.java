/*
 * Reuses BattleTest's shared game and helpers to check two computer behaviours: a trapped computer
 * is freed once another computer reaches it, and unfrozen computers walk and place new bubbles.
 */
package com.bf;

import com.bf.game.actors.Ghost;
import com.bf.game.item.Box;

import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.bf.BattleTest.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ComputerTest {

    @Test
    public void a_friendFreesTrappedComputer() {
        play();
        Ghost a = ghost(1), b = ghost(2);
        at(a, 4, 7);
        at(b, 6, 7);
        // Power 1 reaches only column 5, so the computer at column 6 stays free.
        Box x = bubble(4, 7, 1);
        Game.waitFor("trapped, flame out", 10000, () -> state(a) == 2 && !s.objects.contains(x));
        // The computers start acting only after the bubble has left the scene.
        s.timeFrozen = false;
        Game.waitFor("freed by a friend", 10000, () -> state(a) == 1);
    }

    @Test
    public void b_computersWalkAndPlaceBubbles() {
        play();
        // The objects present before unfreezing are remembered, so only bubbles placed afterwards
        // count.
        List<Object> before = Arrays.asList(s.objects.toArray());
        String start = places();
        s.timeFrozen = false;
        Game.waitFor("computers walk and place a bubble", 30000, () -> !places().equals(start)
                && Arrays.stream(s.objects.toArray()).anyMatch(o -> o instanceof Box && !before.contains(o)));
    }

    private static String places() {
        String r = "";
        for (int k = 1; k < 4; k++) {
            Ghost g = ghost(k);
            // A missing computer adds nothing, so the string changes only when a position does.
            r += g == null ? "" : g.x + "," + g.y + " ";
        }
        return r;
    }
}
