package unnamed;

final class DownloadWorker extends Thread {

    private final ResponseHandler callback;
    private final int index;
    private final TimelineCache downloader;

    DownloadWorker(TimelineCache cache, ResponseHandler callback, int index) {
        this.downloader = cache;
        this.callback = callback;
        this.index = index;
    }

    public final void run() {
        long startTime = System.currentTimeMillis();
        while (true) {
            if (TimelineCache.isDone(this.downloader)) {
                break;
            }
            if (TimelineCache.isFailed(this.downloader)) {
                this.callback.onError(null, TimelineCache.getLastError(this.downloader));
                break;
            }
            if (TimelineCache.isFetching(this.downloader)) {
                // give up waiting after one minute
                if (System.currentTimeMillis() - startTime > 60000L) {
                    break;
                }
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                }
            } else {
                TimelineCache.deliverResult(this.downloader, this.callback, this.index);
                break;
            }
        }
        TimelineCache.setDone(this.downloader, false);
        TimelineCache.setFailed(this.downloader, false);
        TimelineCache.setFetching(this.downloader, false);
    }

}
