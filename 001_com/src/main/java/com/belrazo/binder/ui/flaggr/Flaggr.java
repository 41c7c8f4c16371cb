/*
 * Keeps one lazily created, process-wide set of boolean feature flags backed by Android bool
 * resources. Call initialize with a Context before any flag call, because loadFlag and getFlagId
 * read resources through that context. loadFlag reads each flag from resources the first time it
 * is asked for, then caches it by resource id. enable and disable change only the cached value,
 * never the resource. The String overloads first turn a name into a resource id and throw
 * FlagNotFoundException when the name matches nothing.
 */
package com.belrazo.binder.ui.flaggr;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.belrazo.binder.ui.flaggr.internal.Flag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Flaggr {
    private static final Logger logger = LoggerFactory.getLogger(Flaggr.class);

    /**
     * The singleton instance of Flaggr.
     */
    private static Flaggr instance = null;

    /**
     * Cache keyed by bool resource id. An entry is added on first read and never removed, so a
     * value set by enable or disable persists for the life of this instance.
     */
    private SparseArray<Flag> flags = new SparseArray<Flag>();

    private Context context;

    private Flaggr() {
    }

    /**
     * This method will initialize Flaggr.
     * 
     * @param context
     */
    public void initialize(Context context) {
        // Must run before any flag lookup, since loadFlag and getFlagId call through this context.
        this.context = context;
    }

    /**
     * Lazy initialization of the singleton
     * 
     * @return An instance of Flaggr
     */
    public static Flaggr getInstance() {
        // The second check inside the lock stops a thread that waited on the lock from creating
        // another instance after the first thread already made one.
        if (instance == null) {
            synchronized (Flaggr.class) {
                if (instance == null) {
                    instance = new Flaggr();
                }
            }
        }
        return instance;
    }

    private Flag loadFlag(int flagId) {
        // first look into array
        Flag flag = flags.get(flagId);
        if (flag != null) {
            return flag;
        }

        // otherwise get it from the resource, and add to array
        Resources res = this.context.getResources();
        // Reached only on the first lookup of an id. Resources.getBoolean throws its not-found
        // exception for an id that is not a bool resource, and in that case nothing is cached.
        flag = new Flag(res.getBoolean(flagId), true);
        flags.put(flagId, flag);
        return flag;
    }

    public boolean isOverridable(int flagId) {
        return loadFlag(flagId).isOverridable();
    }

    public boolean isEnabled(int flagId) {
        return loadFlag(flagId).getValue();
    }

    public void enable(int flagId) {
        if (loadFlag(flagId).isOverridable()) {
            // Both loadFlag calls return the same cached Flag object, so the value set here is the
            // one later isEnabled calls read.
            loadFlag(flagId).setValue(true);
        } else {
            throw new FlagNotOverridableException(flagId);
        }
    }

    public void enable(String stringIdentifier) {
        int flagId = getFlagId(stringIdentifier);
        // getIdentifier returns 0 when the package has no bool resource with that name, and that
        // result becomes FlagNotFoundException.
        if (flagId == 0) {
            throw new FlagNotFoundException(stringIdentifier);
        } else {
            enable(flagId);
        }
    }

    public void disable(int flagId) {
        if (loadFlag(flagId).isOverridable()) {
            loadFlag(flagId).setValue(false);
        } else {
            throw new FlagNotOverridableException(flagId);
        }
    }

    public void disable(String stringIdentifier) {
        int flagId = getFlagId(stringIdentifier);
        if (flagId == 0) {
            throw new FlagNotFoundException(stringIdentifier);
        } else {
            disable(flagId);
        }
    }

    protected int getFlagId(String stringIdentifier) {
        int flagId = context.getResources().getIdentifier(stringIdentifier, "bool",
                context.getPackageName());
        return flagId;
    }
}
