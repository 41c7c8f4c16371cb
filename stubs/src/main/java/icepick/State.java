// Stand-in for Icepick 3 (frankiesardo/icepick, not served by any registry): the @State marker.
// The app's state injectors are the checked-in *$$Icepick classes, so no processor reads this.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
