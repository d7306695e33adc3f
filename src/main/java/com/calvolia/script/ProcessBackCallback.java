/*
 * Posts each platform callback result as a CallbackTask instead of handling it inline, and always
 * returns null.
 */
package com.calvolia.script;

import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;

/** processBack的回调 */
class ProcessBackCallback implements BackProcessor
{
    final SystemApi owner;

    ProcessBackCallback(SystemApi systemApi)
    {
        owner = systemApi;
    }

    public Object processBack(Object handle)
    {
        // 将回调结果投递给任务执行
    	StringUtil.post(new CallbackTask(this, handle));
        return null;
    }
}
