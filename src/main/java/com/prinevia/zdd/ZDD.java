/*
 * Answers whether a threat type number is in a set of dynamic types that is taken once at
 * construction and never changed.
 */
package com.prinevia.zdd;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The dynamic detection engine; knows which threat types its loaded rules can raise.
 */
public class ZDD {
	private final Set<Integer> dynamicTypes = new HashSet<Integer>();

	public ZDD(Collection<Integer> dynamicTypes) {
		// The numbers are copied into this class's own set, so later changes to the caller's
		// collection are not seen; a null collection throws NullPointerException, and duplicate
		// numbers collapse to one entry.
		this.dynamicTypes.addAll(dynamicTypes);
	}

	public boolean hasDynamicType(int threatType) {
		return dynamicTypes.contains(threatType);
	}
}
