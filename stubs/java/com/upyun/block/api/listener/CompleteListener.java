// Stands in for the upyun block-upload SDK's CompleteListener (not served): told once when an
// upload ends, with the storage's answer or the error. Method name as the callers implement it.
package com.upyun.block.api.listener;

public interface CompleteListener {
    void a(boolean isComplete, String result, String error);
}
