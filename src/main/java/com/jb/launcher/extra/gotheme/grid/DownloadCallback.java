/*
 * Callbacks a download uses to report progress, completion, or failure.
 */
package com.jb.launcher.extra.gotheme.grid;

public interface DownloadCallback
{
    void onComplete();
    
    void onProgress(float progress);
    
    void onFailed();
}
