/*
 * Receives a request's outcome as an integer code plus a result object.
 */
package com.calvolia.listener;

import com.calvolia.request.RequestTask;

public interface ResultCallback{

    public void onResult(RequestTask request, int resultCode, Object resultObj);

}
