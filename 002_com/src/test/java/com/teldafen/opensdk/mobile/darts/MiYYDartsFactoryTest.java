/*
 * Plain JUnit check that MiYYDartsFactory maps the class it was given to a supplier of that same
 * action, and names itself after the class, "RunnableFactory" for Runnable.
 */
package com.teldafen.opensdk.mobile.darts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MiYYDartsFactoryTest {

    @Test
    public void dartsMapGivesActionClassADartsOfTheAction() {
        Runnable action = () -> { };
        MiYYDartsFactory<Runnable> factory = new MiYYDartsFactory<>(Runnable.class, () -> action);

        assertSame(action, factory.getDartsMap().get(Runnable.class).get());
        assertEquals("RunnableFactory", factory.getDartsFactoryName());
    }
}
