/*
 * Single-method callback for delivering one asynchronously produced value.
 */
package com.orange.video_plugin;

public interface ValueCallback<T> {
    void onValue(T value);
}
