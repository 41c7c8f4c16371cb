// Stand-in for the route root ARouter's annotation processor writes for this module (the processor
// is not served): names the "Live" group.
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$stubs implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("Live", ARouter$$Group$$Live.class);
    }
}
