// Stand-in for the sniper Darts factory interface.
package com.yy.android.sniper.api.darts;

import java.util.Map;

public interface DartsFactory {
    String getDartsFactoryName();

    Map<Class<?>, Darts<?>> getDartsMap();
}
