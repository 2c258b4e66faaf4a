/*
 * Two drawing modes: ValueListView uses PERFORMANCE while animating and QUALITY otherwise.
 */
package com.norvania;

public enum RenderingHintType {
	PERFORMANCE,
	QUALITY,
}
