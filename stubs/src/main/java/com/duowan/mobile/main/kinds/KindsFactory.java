// Stand-in for the Kinds factory (feature-switch library, not served): plain.
package com.duowan.mobile.main.kinds;

public class KindsFactory {
}
