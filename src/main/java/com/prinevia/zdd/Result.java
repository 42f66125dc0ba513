/*
 * Wraps one arbitrary value; subclasses pass null and signal meaning by type.
 */
package com.prinevia.zdd;

import androidx.annotation.Keep;

@Keep
public class Result {
	@Keep
	final Object result;

	public Result(Object result) {
		this.result = result;
	}
}
