// Stand-in for the sniper Darts holder: gives out one implementation instance, made by the
// InnerClass when first asked for (lazy) or at once.
package com.yy.android.sniper.api.darts;

public class Darts<T> {
    private final InnerClass<T> inner;
    private T instance;

    public Darts(boolean lazy, InnerClass<T> inner) {
        this.inner = inner;
        if (!lazy) {
            instance = inner.getImplInstance();
        }
    }

    public synchronized T get() {
        if (instance == null) {
            instance = inner.getImplInstance();
        }
        return instance;
    }

    public abstract static class InnerClass<T> {
        public abstract T getImplInstance();
    }
}
