/*
 * Holds a width and height as longs, compares them field by field and prints them as "(w:h)".
 * isEmpty is true unless both are positive, so (5:0) counts as empty.
 */
package com.belrazo.binder.ui.util;

public class Size {

	public long width = 0;
	public long height = 0;
	
	public Size() {
		width = 0;
		height = 0;
	}
	
	public Size(long w, long h) {
		width = w;
		height = h;
	}

	public boolean equals(Size other) {
		if(width == other.width && height == other.height) {
			return true;
		}
		
		return false;
	}

	public boolean isEmpty() {
		if (width > 0 && height > 0)
			return false;
		else
			return true;
	}
	
	public Size(Size other) {
		width = other.width;
		height = other.height;
	}
	
	@Override
	public String toString() {
		return "(" + width + ":" + height + ")";
	}
	
}
