/*
 * Leaves it to the implementer what the boolean from download reports.
 */
package com.solviren.android.util;

import java.io.InputStream;

/**
 * Something CachedDownloader fetches: download starts the fetch, and validate reads a downloaded
 * or cached stream and returns what it holds, or null if the stream isn't valid.
 */
public interface Cacheable {
    boolean download();

    Object validate(InputStream stream);
}
