package com.solviren.android.mapquest3d;

import com.solviren.android.geo.TileInfo;
import com.solviren.android.util.FileInfo;
import com.solviren.android.util.FileUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map's two caches. The scene cache holds the built scenes of the most recently used tiles
 * (an LRU, larger than the most tiles one view shows). The file cache keeps downloads in a
 * directory: each file beside a ".cif" file with its FileInfo (times and ETag); when the files
 * pass the size limit, the least recently written go first. Without a directory the file cache
 * holds nothing.
 */
public class TileCache {
    /** More than the 129 tiles (and their parents) that one view can show. */
    public static final int DEFAULT_SCENE_CACHE_SIZE = 200;
    private static final float DEFAULT_FILE_CACHE_SIZE = 30.0f;

    private final LinkedHashMap<TileInfo, TilePrimitives> m_scenes;
    private final long m_fileCacheBytes;
    private final List<TileListener> m_listeners = new ArrayList<TileListener>();
    private String m_directory;

    public TileCache() {
        this(DEFAULT_SCENE_CACHE_SIZE, DEFAULT_FILE_CACHE_SIZE);
    }

    public TileCache(final int sceneCacheSize, float fileCacheSizeMB) {
        m_fileCacheBytes = (long) (fileCacheSizeMB * 1024 * 1024);
        m_scenes = new LinkedHashMap<TileInfo, TilePrimitives>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<TileInfo, TilePrimitives> eldest) {
                return size() > sceneCacheSize;
            }
        };
    }

    public void addTileListener(TileListener listener) {
        synchronized (m_listeners) {
            m_listeners.add(listener);
        }
    }

    public void removeTileListener(TileListener listener) {
        synchronized (m_listeners) {
            m_listeners.remove(listener);
        }
    }

    // ---- scene cache

    public synchronized TilePrimitives getTile(TileInfo tile) {
        return m_scenes.get(tile);
    }

    public synchronized void addTile(TileInfo tile, TilePrimitives primitives) {
        m_scenes.put(tile, primitives);
    }

    public synchronized void removeTile(TileInfo tile) {
        m_scenes.remove(tile);
    }

    public synchronized int getSceneCacheSize() {
        return m_scenes.size();
    }

    public synchronized void clearSceneCache() {
        m_scenes.clear();
    }

    public void clear() {
        clearSceneCache();
    }

    // ---- file cache

    public synchronized void setupPersistentCache(String directory) {
        m_directory = directory;
        if (directory != null) {
            new File(directory).mkdirs();
        }
    }

    public String getCacheRootDirectory() {
        return m_directory;
    }

    public void emptyFileCache() {
        if (m_directory != null) {
            FileUtilities.emptyDirectory(m_directory);
        }
    }

    /** Opens the cached file and loads its stored FileInfo into the given one. */
    public InputStream readFromFile(FileInfo info) {
        return readFromFile(info, true);
    }

    /** Opens the cached file; withInfo also loads its stored FileInfo (temp files have none). */
    public InputStream readFromFile(FileInfo info, boolean withInfo) {
        if (m_directory == null) {
            return null;
        }
        InputStream data = FileUtilities.readFromFile(m_directory, info.fileName(), "");
        if (data != null && withInfo) {
            InputStream stored = FileUtilities.readFromFile(m_directory, info.serializedName(), "");
            if (stored != null) {
                try {
                    info.deserialize(stored);
                } catch (IOException | RuntimeException e) {
                    // a damaged record leaves the info as it was: stale
                }
            }
        }
        return data;
    }

    /** Writes the stream to a new temp file in the cache directory; null if that fails. */
    public FileInfo writeToTempFile(InputStream input) {
        if (m_directory == null) {
            return null;
        }
        String name = FileUtilities.writeToTempFile(input, m_directory);
        return (name == null) ? null : new FileInfo(name);
    }

    public void moveFile(FileInfo from, FileInfo to) {
        if (m_directory == null) {
            return;
        }
        FileUtilities.moveFile(m_directory, from.fileName(), "", m_directory, to.fileName(), "");
        trim();
    }

    /** Stores the FileInfo beside its file. */
    public void writeToFile(FileInfo info) {
        if (m_directory != null) {
            FileUtilities.writeToFile(new ByteArrayInputStream(info.serialized()), m_directory,
                    info.serializedName(), "");
        }
    }

    /** Removes the file and its stored FileInfo. */
    public void removeFile(FileInfo info) {
        if (m_directory != null) {
            FileUtilities.removeFile(m_directory, info.fileName(), "");
            FileUtilities.removeFile(m_directory, info.serializedName(), "");
        }
    }

    /** Deletes the least recently written files until the cache is within its size. */
    private synchronized void trim() {
        File[] files = new File(m_directory).listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                long x = a.lastModified(), y = b.lastModified();
                return x < y ? -1 : (x == y ? 0 : 1);
            }
        });
        for (int i = 0; i < files.length && total > m_fileCacheBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
