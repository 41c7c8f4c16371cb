// Stand-in for the route group ARouter's annotation processor writes for LiveTemplateActivity's
// @Route (the processor is not served): the "Live" group with its one route.
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.stubs.live.LiveTemplateActivity;

import java.util.Map;

public class ARouter$$Group$$Live implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/Live/Template", RouteMeta.build(RouteType.ACTIVITY, LiveTemplateActivity.class,
                "/Live/Template", "Live", null, -1, -2147483648));
    }
}
