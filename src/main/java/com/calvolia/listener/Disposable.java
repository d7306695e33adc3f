package com.calvolia.listener;

/**
 * 可销毁的对象
 */
public interface Disposable{

    /**
     * 销毁
     */
    void dispose();
}
