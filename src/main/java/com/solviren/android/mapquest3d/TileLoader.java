/*
 * Downloads map tiles on a pool of worker threads fed by a bounded queue. Callers start() the
 * pool, then loadTile() enqueues each TileInfo. A worker takes it, records its string key in
 * runningRequests, fetches it through CachedDownloader with itself as the validator, and passes a
 * parsed VectorTile to the tile manager. A failed tile is removed from the cache and the running
 * set, then requeued unless parsing rejected it or clearQueue canceled the worker.
 */
package com.solviren.android.mapquest3d;

import com.google.protobuf.InvalidProtocolBufferException;
import com.solviren.android.geo.TileInfo;
import com.solviren.android.util.Cacheable;
import com.solviren.android.util.CachedDownloader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class TileLoader {
    private static final String LOG_TAG = "mq.mapquest3d.tileloader";
    private static final int MAX_DOWNLOAD_THREADS = 4;

    private List downloaders;

    private BlockingQueue queue;
    /**
     * Keys are TileInfo.toString() values; the set is synchronized because workers and callers use
     * it at once.
     */
    private Set runningRequests;

    private VectorTileManager tileManager;
    private TileCache tileCache;

    public TileLoader(VectorTileManager tileManager, TileCache tileCache) {
        this.tileManager = tileManager;
        this.tileCache = tileCache;
        downloaders = new ArrayList(MAX_DOWNLOAD_THREADS);
        queue = new ArrayBlockingQueue(50);
        runningRequests = Collections.synchronizedSet(new HashSet());
    }

    /**
     * Setting canceled keeps a tile that fails while in flight from being requeued; run() clears
     * the flag on the next take.
     */
    public void clearQueue() {
        queue.clear();
        for (Iterator it = downloaders.iterator(); it.hasNext(); )
            ((DownloadThread) it.next()).canceled = true;
    }

    public void destroy() {
        DownloadThread dt;
        for (Iterator it = downloaders.iterator(); it.hasNext(); ) {
            dt = (DownloadThread) it.next();
            // shutdown ends each worker's loop, and interrupt wakes a worker blocked in take() so
            // it sees that.
            dt.shutdown();
            dt.interrupt();
        }

        downloaders.clear();
        runningRequests.clear();
        queue.clear();
    }

    public void finished(String tileInfo) {
        if (runningRequests != null) runningRequests.remove(tileInfo);
    }

    public boolean isRunning(String tileInfo) {
        return runningRequests.contains(tileInfo);
    }

    /**
     * offer does not block, so a tile is dropped when 50 are already waiting.
     */
    public void loadTile(TileInfo info) {
        queue.offer(info);
    }

    public void start() {
        // Starting at the current pool size means repeated calls only add threads until there are
        // four.
        for (int i = downloaders.size(); i < TileLoader.MAX_DOWNLOAD_THREADS; ++i) {
            DownloadThread dt = new DownloadThread();
            dt.setName((new StringBuilder()).append("DOWNLOAD-").append(i).toString());
            downloaders.add(dt);
            dt.start();
        }

    }

    private class DownloadThread extends Thread implements Cacheable {

        public DownloadThread() {
        }

        @Override
        public boolean download() {
            boolean loaded;
            Object result;
            String url = tileManager.getTileUrl(tile);
            result = CachedDownloader.download(tileCache, tile, url, this);
            if (result instanceof VectorTile) {
                tileManager.tileLoaded((VectorTile) result);
                loaded = true;
                canceled = false;
            } else {
                // Removing the cached copy and the running key lets the tile be fetched again
                // later.
                tileCache.removeTile(tile);
                runningRequests.remove(tile.toString());
                // null for an invalid protobuf, otherwise the tile to resend
                tile = (TileInfo) result;
                loaded = false;
            }
            return loaded;
        }

        @Override
        public void run() {
            while (running)
                try {
                    tile = (TileInfo) queue.take();
                    // Reset for each tile, so a cancel only affects the tile in flight at that
                    // time.
                    canceled = false;
                    if (tile != null) {
                        runningRequests.add(tile.toString());
                        if (!download()) {
                            if (!canceled) {
                                if (tile != null) {
                                    // A retried tile goes to the tail of the queue.
                                    queue.offer(tile);
                                }
                            }
                        }
                    }
                } catch (InterruptedException ignored) {
                }
        }

        public void shutdown() {
            running = false;
        }

        @Override
        public Object validate(InputStream in) {
            // A protobuf format error gives null, so the tile is dropped; any other failure gives
            // the TileInfo, so run() retries it.
            VectorTile tile = new VectorTile(this.tile);
            Object result = tile;
            try {
                tile.parse(in);
            } catch (InvalidProtocolBufferException e) {
                result = null;
            } catch (Exception e) {
                result = this.tile;
            }
            return result;
        }

        private TileInfo tile;
        private boolean running;
        boolean canceled;

        {
            running = true;
            canceled = false;
        }
    }
}
