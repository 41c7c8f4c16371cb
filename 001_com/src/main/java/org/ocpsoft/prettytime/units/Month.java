/*
 * Defines a time unit of 2,629,743,830 milliseconds per unit, with "Month" as its resource key
 * prefix.
 */
package org.ocpsoft.prettytime.units;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

public class Month extends ResourcesTimeUnit implements TimeUnit
{
   public Month()
   {
      setMillisPerUnit(2629743830L);
   }

   @Override
   protected String getResourceKeyPrefix()
   {
      return "Month";
   }
}
