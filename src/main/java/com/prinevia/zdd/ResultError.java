/*
 * Result with a null value that carries only an error message.
 */
package com.prinevia.zdd;

import androidx.annotation.Keep;

@Keep
public class ResultError extends Result {
	@Keep
	public final String msg;
	
	ResultError(String msg) {
		super(null);
		this.msg = msg;
	}
}
