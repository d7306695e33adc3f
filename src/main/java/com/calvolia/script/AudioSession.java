/*
 * Drives a recording dialog for a shared Recorder. startPlayback shows Stop and Cancel buttons and
 * registers this object as a task, and excute refreshes the elapsed-time text. A button click
 * hides the dialog, unregisters the task, and then either reports the file path or deletes the
 * file. Both finish paths use returnTarget, which only startPlayback sets, so startPlayback must
 * run before any click.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.Task;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.InputElement;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

import java.io.IOException;

class AudioSession implements ComponentClickListener, Task
{
    // 事件分发器
    MessageBox dispatcher = null;
    // 共享的录音实例
    final Recorder session;
    // 停止按钮
    InputElement stopButton;
    // 取消按钮
    InputElement cancelButton = null;
    // 处理完成回调
    BackProcessor returnTarget = null;

    AudioSession(Recorder recorder) 
    {
        session = recorder;
        // The dialog is the page-queue box, and startPlayback also registers this object as its
        // listener.
        dispatcher = UiManager.getInstance().pageQueue;
        
        stopButton = new InputElement(Strings.STOP_LABEL);
        stopButton.setListener(this);
        cancelButton = new InputElement(Strings.CANCEL_LABEL);
        cancelButton.setListener(this);
    }
    
    /** 停止音频并回传文件路径 */
    void finishPlayback() 
    {
        // Stops the audio through the platform using the recorder's format, then passes the
        // recorded file path to the waiting callback.
        PlatformInfo.handleAudioOperation(returnTarget, "stop", "audio complete", session.format);
        returnTarget.processBack(session.filePath);
    }

    /** 显示带计时的对话框 */
    void startPlayback(BackProcessor retTarget) 
    {
        returnTarget = retTarget;
        UiManager.getInstance().pageQueue.addListener(this);
        
        InputElement[] buttons = new InputElement[2];
        buttons[0] = stopButton;
        buttons[1] = cancelButton;
        dispatcher.showButtons(buttons, MessageBox.title, Strings.RECORDING_MESSAGE, "22", true, (byte)0);
        DrawableCache.getInstance().register(this);
    }
    
    /** 停止音频并删除文件 */
    void abortPlayback() 
    {
        PlatformInfo.handleAudioOperation(returnTarget, "stop", "audio", session.format);
        try 
        {
            // Deletes the recording and reports null to the callback. If deletion throws, the
            // callback is not called and only the stack trace is printed.
            FileUtil.deleteFile(session.filePath);
            returnTarget.processBack(null);
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }

    @Override
    public void componentClick(AbstractComponent c, int command, int x, int y) 
    {
        if (c instanceof InputElement) 
        {
            String label = ((InputElement) c).getLabel();
            // Buttons are told apart by their label text, so the two labels must differ.
            if (label.equals(Strings.STOP_LABEL)) 
            {
                UiManager.getInstance().pageQueue.hide();
                DrawableCache.getInstance().unregister(this);
                finishPlayback();
            }
            else if (label.equals(Strings.CANCEL_LABEL)) 
            {
                UiManager.getInstance().pageQueue.hide();
                DrawableCache.getInstance().unregister(this);
                abortPlayback();
            }
        }
    }

    @Override
    public void excute() 
    {
    	// Formats elapsed whole seconds as HH:MM:SS. For example, 3725 seconds gives hour 1,
    	// minute 2 and second 5, shown as 01:02:05; hours above 99 simply print more digits.
    	long time = System.currentTimeMillis() - session.startTime;
    	time = time/1000;
    	StringBuffer buf = new StringBuffer();
    	long hour = time/3600;
    	long minute = (time%3600)/60;
    	long second = (time%3600)%60;
    	if(hour < 10){
    		buf.append("0").append(hour).append(":");
    	}
    	else{
    		buf.append(hour).append(":");
    	}
    	if(minute < 10){
    		buf.append("0").append(minute).append(":");
    	}
    	else{
    		buf.append(minute).append(":");
    	}
    	if(second < 10){
    		buf.append("0").append(second);
    	}
    	else{
    		buf.append(second);
    	}
    	UiManager.getInstance().pageQueue.setText(Strings.RECORDING_MESSAGE+buf.toString());
    }
}
