/*
 * Describes an import option identified by an integer id, with active and enabled flags that
 * callers change in place. Equality and hash code use only the id, so entries with the same id but
 * different flags are equal and share a hash slot.
 */
package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FileImportEntry {
    /**
     * The shared EMPTY (id -1) and MORE (id 17) entries are mutable, so a setter called on either
     * affects every holder.
     */
    public static final FileImportEntry EMPTY = new FileImportEntry(-1, false);
    public static final FileImportEntry MORE = new FileImportEntry(17, false);

    private int id;
    private boolean active;
    private boolean enabled;

    /**
     * Defaults active to false; enabled starts false in both constructors.
     */
    public FileImportEntry(final int type) {
        this(type, false);
    }

    public FileImportEntry(final int type, final boolean active) {
        this.id = type;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // The exact-class check means a subclass instance never equals a plain FileImportEntry.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final FileImportEntry imp = (FileImportEntry) obj;
        return new EqualsBuilder().append(id, imp.id).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(id).toHashCode();
    }
}
