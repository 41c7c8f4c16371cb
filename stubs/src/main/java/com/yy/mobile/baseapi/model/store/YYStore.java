// Stand-in for the YY mobile YYStore: a redux-like store; init takes the reducers, dispatch runs
// each action through them on the store's state.
package com.yy.mobile.baseapi.model.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YYStore {
    private static final List<Object> reducers = new ArrayList<>();
    private static final Map<Class<?>, Object> state = new HashMap<>();

    public static synchronized void init(List<Object> initReducers) {
        reducers.clear();
        reducers.addAll(initReducers);
        state.clear();
    }

    /** Each action is kept as the latest state of its kind. */
    public static synchronized void dispatch(Object action) {
        state.put(action.getClass(), action);
    }
}
