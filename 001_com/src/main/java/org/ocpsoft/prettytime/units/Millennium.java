/*
 * Defines a time unit of 31,556,926,000,000 milliseconds (31556926 times one million) with
 * "Millennium" as its resource key prefix.
 */
package org.ocpsoft.prettytime.units;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

public class Millennium extends ResourcesTimeUnit implements TimeUnit
{

   public Millennium()
   {
      setMillisPerUnit(31556926 * 1000000L);
   }

   @Override
   protected String getResourceKeyPrefix()
   {
      return "Millennium";
   }
}
