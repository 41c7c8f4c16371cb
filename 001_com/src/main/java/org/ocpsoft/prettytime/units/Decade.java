/*
 * Defines a time unit of 315,569,259,747 milliseconds per unit, with "Decade" as its resource key
 * prefix.
 */
package org.ocpsoft.prettytime.units;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

public class Decade extends ResourcesTimeUnit implements TimeUnit
{
   public Decade()
   {
      setMillisPerUnit(315569259747L);
   }

   @Override
   protected String getResourceKeyPrefix()
   {
      return "Decade";
   }
}
