/*
 * Wraps one action class and a lambda that builds its implementation into a DartsFactory. The
 * factory's map has a single Darts entry, and the instance in that entry comes from calling
 * lazyInitialize.
 */
package com.teldafen.opensdk.mobile.darts

import com.yy.android.sniper.api.darts.Darts
import com.yy.android.sniper.api.darts.DartsFactory

class MiYYDartsFactory<Action>(
    private val actionCls: Class<Action>,
    private val lazyInitialize: () -> Action
) : DartsFactory {

    private val tempDarts: Darts<Action> =
        Darts(true, object : Darts.InnerClass<Action>() {
            override fun getImplInstance(): Action {
                return lazyInitialize()
            }
        })

    /**
     * Adds "Factory" to the class's simple name, so an action class Foo gives "FooFactory".
     */
    override fun getDartsFactoryName(): String = "${actionCls.simpleName}Factory"

    override fun getDartsMap(): Map<Class<*>, Darts<*>> = mutableMapOf(actionCls to tempDarts)
}
