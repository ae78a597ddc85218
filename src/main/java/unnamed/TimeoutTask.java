/*
 * Timer task that, when it fires, only passes its stored request to the queue's onTimeout.
 */
package unnamed;

import java.util.TimerTask;

/** 请求超时: 到时仍无应答则中断连接 */
final class TimeoutTask extends TimerTask {
    private final NetworkQueue queue;
    private final NetRequest request;

    TimeoutTask(NetworkQueue queue, NetRequest request) {
        this.queue = queue;
        this.request = request;
    }

    public final void run() {
        queue.onTimeout(request);
    }
}
