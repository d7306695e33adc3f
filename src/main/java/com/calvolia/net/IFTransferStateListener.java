package com.calvolia.net;

import com.calvolia.request.RequestTask;

/**
 * Stages of one request's transfer, reported by the work that sends it.
 */
interface IFTransferStateListener {

	void onCmdSend(RequestTask requestTask);

	void onCmdComplete(RequestTask requestTask);

	void onCmdError(RequestTask requestTask);

	void onCmdTimeOut(RequestTask requestTask, byte errorCode);
}
