// Stand-in for the YY mobile keep-marker annotation.
package com.yy.mobile.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface DontProguardClass {
}
