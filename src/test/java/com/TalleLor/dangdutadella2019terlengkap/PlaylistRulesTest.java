package com.TalleLor.dangdutadella2019terlengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** the cursor rules the controls rest on, in the cases the screen's tests do not reach */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
    private static Playlist list(String id) {
        String[] files = { "a", "b", "c", "d" };
        return new Playlist.PlaylistBuilder(id, "List").setTracks(files, files, files, new String[0]).build();
    }

    @Test
    public void repeatOneShuffleAndIdentity() {
        // repeating one track holds it at its end, but a user's next moves on
        Playlist list = list("x");
        list.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        list.setCurrentIndex(3);
        assertTrue(list.advance(Playlist.AdvanceReason.COMPLETED));
        assertEquals(3, list.currentIndex());
        assertTrue(list.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, list.currentIndex());

        // a shuffle keeps every row once, starting with the current one, and both ways walk it
        list.playbackMode = Playlist.PlaybackMode.SHUFFLE;
        list.setCurrentIndex(2);
        list.shuffle();
        List<Integer> order = new ArrayList<>(list.shuffleOrder);
        assertEquals(2, order.get(0).intValue());
        Collections.sort(order);
        assertEquals(Arrays.asList(0, 1, 2, 3), order);
        list.previous();
        assertEquals(list.shuffleOrder.get(3).intValue(), list.currentIndex());
        list.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(2, list.currentIndex());

        // lists are the same by id alone; without an id not even to themselves
        assertTrue(list("x").isSameAs(list));
        assertFalse(list("y").isSameAs(list));
        Playlist unnamed = list(null);
        assertFalse(unnamed.isSameAs(unnamed));
    }
}
