/*
 * Exercises the shared HistoryManager singleton: states are pushed, counted without the base
 * entry, and reverted down to that base, and the history is cleared at both ends so the singleton
 * holds no entries from this test.
 */
package com.welrovik.ultralabtools.models;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HistoryManagerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void revertKeepsTheBaseEntry() {
        HistoryManager<String> history = HistoryManager.getInstance();
        history.clearHistory();
        assertNull(history.revert());
        assertEquals(HistoryManager.EMPTY_HISTORY, history.getHistoryCount());

        history.addToHistory("base");
        history.addToHistory("bright");
        history.addToHistory("bright+warm");
        // Three entries give a count of 2 because the first, "base", is not counted.
        assertEquals(2, history.getHistoryCount());
        assertEquals("bright", history.revert());
        assertEquals("base", history.revert());
        // Reverting at the base returns the base again instead of going below it or returning
        // null.
        assertEquals("base", history.revert());
        assertEquals(0, history.getHistoryCount());
        history.clearHistory();
    }
}
