package com.bf;

import com.bf.config.GameState;
import com.bf.midlet.BF_MIDlet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {

    @Test
    public void startShowsLoadingSplashAndMainMenu() {
        BF_MIDlet app = Game.start();
        assertEquals(-1, GameState.page);
        assertEquals(0, GameState.selectedItem);
    }
}
