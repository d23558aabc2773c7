// Stands in for the upyun block-upload SDK's ProgressListener (not served): told the bytes sent
// so far and the total. Method name as the callers implement it.
package com.upyun.block.api.listener;

public interface ProgressListener {
    void a(long transferred, long total);
}
