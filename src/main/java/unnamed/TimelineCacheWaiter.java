package unnamed;

/**
 * Polls the cache every 200 ms until it is done, fails or stops fetching. It then clears all three
 * flags so the next wait starts clean.
 */
final class TimelineCacheWaiter extends Thread {

    private final ResponseHandler callback;
    private final int count;
    private final TimelineCache cache;

    TimelineCacheWaiter(TimelineCache cache, ResponseHandler callback, int count) {
        this.cache = cache;
        this.callback = callback;
        this.count = count;
    }

    public final void run() {
        long startTime = System.currentTimeMillis();
        while (true) {
            if (TimelineCache.isDone(this.cache)) {
                break;
            }
            if (TimelineCache.isFailed(this.cache)) {
                this.callback.onError(null, TimelineCache.getLastError(this.cache));
                break;
            }
            if (TimelineCache.isFetching(this.cache)) {
                // give up waiting after one minute
                if (System.currentTimeMillis() - startTime > 60000L) {
                    break;
                }
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                }
            } else {
                // The cache is neither done, failed nor fetching, so the result is handed over at
                // once.
                TimelineCache.deliverResult(this.cache, this.callback, this.count);
                break;
            }
        }
        // This runs on every exit, including the one-minute timeout, which calls neither callback
        // method.
        TimelineCache.setDone(this.cache, false);
        TimelineCache.setFailed(this.cache, false);
        TimelineCache.setFetching(this.cache, false);
    }

}
