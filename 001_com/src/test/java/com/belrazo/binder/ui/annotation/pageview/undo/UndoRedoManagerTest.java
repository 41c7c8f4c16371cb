package com.belrazo.binder.ui.annotation.pageview.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class UndoRedoManagerTest {
    private final List<String> log = new ArrayList<String>();

    private UndoRedoManager.Action edit(final String name) {
        return new UndoRedoManager.Action() {
            @Override
            public void undo() {
                log.add("undo " + name);
            }

            @Override
            public void redo() {
                log.add("redo " + name);
            }
        };
    }

    @After
    public void tearDown() {
        UndoRedoManager.getInstance().clear();
    }

    @Test
    public void undoesLatestFirstAndRedoesInReverse() {
        UndoRedoManager manager = UndoRedoManager.getInstance();
        manager.record(edit("a"));
        manager.record(edit("b"));

        manager.undo();
        manager.undo();
        manager.redo();
        manager.redo();

        assertEquals(java.util.Arrays.asList("undo b", "undo a", "redo a", "redo b"), log);
    }

    @Test
    public void newEditDropsRedoAndEmptyStacksDoNothing() {
        UndoRedoManager manager = UndoRedoManager.getInstance();
        manager.undo();
        manager.record(edit("a"));
        manager.undo();
        manager.record(edit("b"));
        manager.redo();

        assertFalse(manager.canRedo());
        assertEquals(java.util.Arrays.asList("undo a"), log);
    }
}
