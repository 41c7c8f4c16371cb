/*
 * A raw Comparator: compare casts both objects to TimeUnit and returns compareUnits' -1, 0 or 1.
 */
package org.ocpsoft.prettytime.units;

import java.io.Serializable;
import java.util.Comparator;

import org.ocpsoft.prettytime.TimeUnit;

/**
 * Compares TimeUnits by ascending {@link TimeUnit#getMillisPerUnit()} order (shortest time period first)
 */
public class TimeUnitComparator implements Serializable, Comparator
{
   public int compareUnits(TimeUnit o1, TimeUnit o2)
   {
      // Comparing the longs directly, rather than casting their difference to int, avoids overflow
      // on large spans such as Millennium.
      if (o1.getMillisPerUnit() < o2.getMillisPerUnit())
      {
         return -1;
      }
      else if (o1.getMillisPerUnit() > o2.getMillisPerUnit())
      {
         return 1;
      }
      return 0;
   }

   @Override
   public int compare(Object o1, Object o2)
   {
      // An argument that is not a TimeUnit throws ClassCastException here.
      return compareUnits((TimeUnit)o1, (TimeUnit)o2);
   }
}
