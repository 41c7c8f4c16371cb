// Stand-in for Icepick 3 (frankiesardo/icepick, not served by any registry): the base of the
// generated *$$Icepick injectors and the Helper they read and write the Bundle with.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public class Injector {

    /** Reads and writes Bundle entries under keys prefixed with the injector's class name. */
    public static class Helper {
        private final String baseKey;

        public Helper(String baseKey) {
            this.baseKey = baseKey;
        }

        private String key(String name) {
            return baseKey + name;
        }

        public boolean getBoolean(Bundle state, String name) {
            return state.getBoolean(key(name));
        }

        public void putBoolean(Bundle state, String name, boolean value) {
            state.putBoolean(key(name), value);
        }

        public int getInt(Bundle state, String name) {
            return state.getInt(key(name));
        }

        public void putInt(Bundle state, String name, int value) {
            state.putInt(key(name), value);
        }

        public String getString(Bundle state, String name) {
            return state.getString(key(name));
        }

        public void putString(Bundle state, String name, String value) {
            state.putString(key(name), value);
        }

        public <T extends Parcelable> T getParcelable(Bundle state, String name) {
            return state.getParcelable(key(name));
        }

        public void putParcelable(Bundle state, String name, Parcelable value) {
            state.putParcelable(key(name), value);
        }

        public Serializable getSerializable(Bundle state, String name) {
            return state.getSerializable(key(name));
        }

        public void putSerializable(Bundle state, String name, Serializable value) {
            state.putSerializable(key(name), value);
        }
    }

    /** Base of the injectors of plain objects (activities, fragments): nothing of its own to keep. */
    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }
}
