package com.teldafen.opensdk.mobile.darts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.yy.android.sniper.api.darts.Darts;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class MiYYDartsFactoryTest {

    @Test
    public void dartsMapGivesActionClassALazyDarts() {
        AtomicInteger made = new AtomicInteger();
        Runnable action = () -> { };
        MiYYDartsFactory<Runnable> factory = new MiYYDartsFactory<>(Runnable.class, () -> {
            made.incrementAndGet();
            return action;
        });

        Darts<?> darts = factory.getDartsMap().get(Runnable.class);
        assertEquals(0, made.get());
        assertSame(action, darts.get());
        assertSame(action, darts.get());

        assertEquals(1, made.get());
        assertEquals("RunnableFactory", factory.getDartsFactoryName());
    }
}
