// Stand-in for the maker's binder SDK iCalendar parser hook (com.belrazo.isdk.core.IcalParser).
// The app only passes an implementation through to the SDK; no member is called.
package com.belrazo.isdk.core;

public interface IcalParser {
}
