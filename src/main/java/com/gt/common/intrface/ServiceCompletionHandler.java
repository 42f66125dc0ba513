/*
 * Callback pair for a service call: onSuccess gets the typed output, onError the ServiceException.
 */
package com.gt.common.intrface;

import com.gt.common.exception.ServiceException;
import com.gt.common.model.BaseServiceOutput;

public interface ServiceCompletionHandler<T> {
    void onSuccess(BaseServiceOutput<T> gfServiceOutput);
    void onError(ServiceException gfServiceException);
}
