/*
 * Callback pair for requests that report only success or failure, no data.
 */
package net.selbetec.suiyidai.listener;

public interface BaseListener {

    void success();

    void failure();

}
