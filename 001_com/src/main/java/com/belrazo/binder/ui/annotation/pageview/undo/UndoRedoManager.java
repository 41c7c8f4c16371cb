/*
 * Keeps a single, process-wide pair of stacks of edits and moves each edit between them as it is
 * undone or redone. Access to the stacks is synchronized, but the edits themselves run outside the
 * lock.
 */
package com.belrazo.binder.ui.annotation.pageview.undo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Undo and redo of annotation edits, shared by the page screen and the live sharing screen.
 * Each edit is recorded as an {@link Action}; undo takes back the latest recorded or redone
 * edit, redo repeats the latest undone one, and recording a new edit drops what could be redone.
 */
public final class UndoRedoManager {

    /**
     * An edit that can be taken back and done again.
     */
    public interface Action {
        void undo();

        void redo();
    }

    /**
     * Created lazily by getInstance. Every caller shares the same stacks, so clear from one screen
     * also empties the history of the other.
     */
    private static UndoRedoManager instance;

    private final Deque<Action> undoStack = new ArrayDeque<Action>();
    private final Deque<Action> redoStack = new ArrayDeque<Action>();

    private UndoRedoManager() {
    }

    public static synchronized UndoRedoManager getInstance() {
        if (instance == null) {
            instance = new UndoRedoManager();
        }
        return instance;
    }

    /**
     * Records an edit that has just been made.
     */
    public synchronized void record(Action action) {
        undoStack.push(action);
        // A new edit makes redo impossible. For example, record A, record B and undo B; recording
        // C then drops B.
        redoStack.clear();
    }

    public synchronized boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public synchronized boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * Forgets all edits, for example when what was drawn on a page has been saved.
     */
    public synchronized void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * Takes back the latest edit; nothing happens when there is none.
     */
    public void undo() {
        Action action;
        synchronized (this) {
            // poll returns null on an empty deque instead of throwing, which gives the no-op case.
            action = undoStack.poll();
            if (action == null) {
                return;
            }
            redoStack.push(action);
        }
        // The edit runs after the lock is released, so other threads are not held up while it
        // runs. It has already been moved to the redo stack.
        action.undo();
    }

    /**
     * Does the latest undone edit again; nothing happens when there is none.
     */
    public void redo() {
        Action action;
        synchronized (this) {
            action = redoStack.poll();
            if (action == null) {
                return;
            }
            // Moving the edit back onto the undo stack lets undo take it back again.
            undoStack.push(action);
        }
        action.redo();
    }
}
