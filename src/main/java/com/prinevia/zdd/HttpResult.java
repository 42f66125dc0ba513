/*
 * Field holder for one HTTP fetch: success, bytes, ETag, Last-Modified.
 */
package com.prinevia.zdd;

import androidx.annotation.Keep;

@Keep
class HttpResult {
	boolean success;
	byte[] downloadedBytes;
	String eTag;
	String lastModified;
}
