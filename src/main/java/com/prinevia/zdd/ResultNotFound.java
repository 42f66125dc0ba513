/*
 * Result with a null value, distinguished from others only by its type.
 */
package com.prinevia.zdd;

import androidx.annotation.Keep;

@Keep
public class ResultNotFound extends Result {
	ResultNotFound() {
		super(null);
	}
}
