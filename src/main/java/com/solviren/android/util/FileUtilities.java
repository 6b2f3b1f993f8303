package com.solviren.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;

/**
 * Static helpers for reading, writing, moving and deleting files and for choosing one shared tile
 * cache directory. Paths are built by plain concatenation of directory, separator, name and type,
 * so the type must carry its own dot: "/data/t", "12", ".png" gives "/data/t/12.png".
 */
public class FileUtilities {


    /* FileUtilties contains a collection of helpful functions for manipulating files. */

    private static final String LOG_TAG = "mq.tileload.fileutilities";

    private static final String INTERNAL_CACHE_DIRECTORY = "mqtiles";
    /**
     * Used only by the last fallback, where the tiles sit under a "mapquestv" folder at the root
     * of external storage instead of inside an app cache directory.
     */
    private static final String EXTERNAL_CACHE_DIRECTORY = "mapquestv" + File.separatorChar + INTERNAL_CACHE_DIRECTORY;

    /**
     * Process-wide choice made by setupPersistentCache. Null means either no setup has run yet or
     * no usable directory was found, so later calls try again.
     */
    private static File msCacheDir = null; /* the cache dir to use */

    /**
     * convertByteArrayToString
     *
     * Converts a byte array to a string
     *
     * @param byteArray
     *      is the byte array to convert
     * @param encoding
     *      is the encoding type to use
     *
     * @throws UnsupportedEncodingException if the indicated character set is not supported
     *
     * @return the string form of the byte array
     */
    public static String convertByteArrayToString(final byte[] byteArray, final String encoding)
        throws UnsupportedEncodingException {

        /* Convert the byte array to a string and return. */
        return new String(byteArray, encoding);

    }


    /**
     * convertStreamToByteArray
     *
     * Converts an input stream to a byte array.
     *
     * @param is
     *      is the InputStream to be converted
     *
     * @throws IOException
     *      if data cannot be read from the stream
     *
     * @return byte[] the byte array
     */
    public static byte[] convertStreamToByteArray(final InputStream is)  throws IOException {

        // A null stream gives a null result rather than an empty array, and callers must allow for
        // that.
        byte[] buffer = null;

        /* Verify that we have a stream object. */
        if (is == null) {

            /* Return NULL */
            return buffer;

        } else {

            /* Create a byte array output stream object. */
            final ByteArrayOutputStream output = new ByteArrayOutputStream();

            // Reads in 64 KiB chunks. The finally block closes the caller's stream even when a
            // read throws, so the stream must not be used after this call.
            try {

                /* Declare a byte array. */
                final byte[] byteArray = new byte[65536];

                /* Declare a variable for number of bytes. */
                int count;

                /* Get data from stream in chunks. */
                while ((count = is.read(byteArray)) != -1) {

                    /* Write data to output stream. */
                    output.write(byteArray, 0, count);

                }

            } finally {

                // Close failures are swallowed so that they cannot hide a read exception or
                // discard data that was read completely.
                try {

                    /* Close the input stream to prevent resource leak. */
                    is.close();

                } catch (final Exception ex){}

            }

            /* Set buffer to the stream. */
            buffer = output.toByteArray();

        }

        /* Return the resulting array. */
        return buffer;

    }


    /**
     * convertStreamToString
     *
     * Converts an input stream to a string.
     *
     * @param is
     *      is the InputStream to be converted
     * @param encoding
     *      is the encoding type to use
     *
     * @throws IOException
     *      if data cannot be read from the stream
     *
     * @return String the resulting string
     */
    public static String convertStreamToString(final InputStream is, final String encoding)  throws IOException {

        /* Verify that we have a stream object. */
        String buffer = null;

        // As with the byte version, a null stream gives null rather than "".
        if (is == null) {

            /* Return NULL */
            return buffer;

        } else {

            /* Create a writer object. */
            final Writer w = new StringWriter();

            /* Declare a char array buffer. */
            final char[] charBuffer = new char[1024];

            // An unsupported encoding throws here as an UnsupportedEncodingException, which is an
            // IOException. The finally block still closes the stream.
            try {

                /* Declare a buffered reader object - specifying encoding type. */
                final Reader r = new BufferedReader(new InputStreamReader(is, encoding));

                /* Declare a variable for number of chars. */
                int n;

                /* Set the stream into a string. */
                while ((n = r.read(charBuffer)) != -1) {

                    /* Write data to writer object. */
                    w.write(charBuffer, 0, n);

                }

            } finally {

                try {

                    /* Close the input stream to prevent resource leak. */
                    is.close();

                } catch (final Exception ex) {}

            }

            /* Set buffer to the writer object. */
            buffer = w.toString();

        }

        /* Return buffer with result. */
        return buffer;

    }



    /**
     * emptyDirectory
     *
     * Deletes a directory's contents.
     *
     * @param dirPath
     *      is the directory path
     */
    public static void emptyDirectory(final String dirPath) {

        /* Create a file object for specified directory and check its contents. */
        final File fileDir = new File(dirPath);

        // Only the direct children are removed. File.delete does not recurse, so a subdirectory
        // goes only if it is already empty.
        if (fileDir.exists()) {

            /* Get a list of objects that are in this directory. */
            final File[] files = fileDir.listFiles();

            /* Delete each object in the list. */
            int i;

            for (i = 0; i < files.length; i++) {

                // Each delete result is ignored, so an entry that cannot be removed is skipped
                // without any signal.
                files[i].delete();

            }

        }

    }



    /**
     * fileExists
     *
     * Checks whether a file exists.
     *
     * @param fileDir
     *      is the directory where the file resides
     * @param fileName
     *      is the name of the file
     * @param fileType
     *      is the extension type
     *
     * @return boolean TRUE if file already exists
     */
    public static boolean fileExists(final String fileDir, final String fileName, final String fileType) {

        /* Create a file object. */
        boolean exists = false;

        // Any exception while checking is reported as "missing", the same answer as a file that is
        // really absent.
        try {

            /* Create a file object. */
            final File fileObj = new File(fileDir + File.separatorChar + fileName + fileType);

            /* Check if the file exists. */
            if (fileObj.exists()) {

                /* Set exists to true. */
                exists = true;

            } else {

                /* The file doesn't exist - set exists to false. */
                exists = false;

            }

        } catch (final Exception ex) {

            /* Problem checking for file's existence - report it as missing. */

        }

        /* Return existence flag. */
        return exists;

    }



    /**
     * getCacheDir
     *
     * Get a file handle to the cache directory in use.
     *
     * @param context
     *      the context used to set up the cache directory if needed.
     *
     * @return the cache directory in use, or NULL if there is none available.
     */
    public static File getCacheDir(final Context context) {

        /* Setup the cache directory in case it hasn't been setup yet. */
        if (msCacheDir == null) {

            /* Setup the cache directory. */
            setupPersistentCache(context);

        }

        /* Return the in-use cache directory. */
        return msCacheDir;

    }



    /**
     * getPreferredCacheDir
     *
     * Determines cache directory location.
     * It includes the contents in the result being returned to be fully qualified.
     *
     * @return: the fully qualified cache directory. If no suitable cache directory can be determined, then this
     * function will return NULL.
     */
    private static File getPreferredCacheDir(final Context ctx) {

        // Order of preference: the app's external cache, then the app's internal cache, then
        // "mapquestv/mqtiles" under the external storage root. The first directory that is usable
        // for reading and writing wins.
        File cacheDir = null;

        /* Setup the external cache dir. */
        if (FileUtilities.isExtStorageRw()) {

            /* Prefer external cache if possible. */
            cacheDir = FileUtilities.mkCacheDir(ctx, ctx.getExternalCacheDir(), INTERNAL_CACHE_DIRECTORY);

        }

        // This is reached both when external storage is not mounted read-write and when the
        // external cache directory could not be made usable.
        if (cacheDir == null) {

            /* Try getting the internal cache dir as a secondary preference. */
            cacheDir = FileUtilities.mkCacheDir(ctx, ctx.getCacheDir(), INTERNAL_CACHE_DIRECTORY);
            // The external storage root is tried even when isExtStorageRw returned false.
            // mkCacheDir's own checks then decide whether it is usable.
            if (cacheDir == null) {

                /* As a tertiary, try it on the external storage path, which not every phone will have. */
                cacheDir = FileUtilities.mkCacheDir(ctx, Environment.getExternalStorageDirectory(), EXTERNAL_CACHE_DIRECTORY);

            }

        }

        return cacheDir;

    }

    /**
     * hideDirFromMediaScanner
     *
     * This function will prevent the MediaScanner from scanning the passed in cacheDir by creating a .nomedia
     * file in the directory.
     *
     * @param cacheDir: the directory to hide from MediaScanner.
     *
     * @return true if we were successful, false otherwise.
     */
    private static boolean hideDirFromMediaScanner(final File cacheDir) {

        /* The success flag. */
        boolean isSuccess = false;

        /* Make the no-media file in the cache dir. */
        final File noMedia = new File(cacheDir, ".nomedia");
        // An existing .nomedia file counts as success, so calling this again on the same directory
        // is harmless.
        if (noMedia.isFile()) {
            isSuccess = true;
        } // E-O-if: there is an existing isNoMedia file.

        /* Okay, if there wasn't one, create one. */
        if (! isSuccess) {

            try {
                // createNewFile returns false if the file appeared between the check and this
                // call. That case is then reported as failure, even though the file exists.
                isSuccess = noMedia.createNewFile();
            } catch (final IOException ioe) {
                /* We don't care what kind of failure occurred, just that it did. */
                isSuccess = false;
            }

        } // E-O-if: we need to make a no-media file.

        return isSuccess;

    }

    /**
     * isAssetExists
     *
     * Searches through the assets to determine if there is an asset that exists with the indicated name.
     * @param filename: the file name to look for.
     * @return true if the file exists, false otherwise.
     */
    public static boolean isAssetExists(final Context ctx, final String filename) {

        boolean result = false;

        /* Access the asset manager. */
        final AssetManager assetMgr = ctx.getAssets();
        String[] filenames = null;

        /* Now, we'll try to get the list of assets. */
        try {
            // Only the top level of the assets is listed, so a name inside an asset subfolder is
            // never found. The match is exact and case-sensitive.
            filenames = assetMgr.list("");
        } catch (final IOException ioe) {
            /* Unable to list the assets, so the file is treated as missing. */
        } // E-O-catch: there was an exception thrown trying to get the file names.

        if (filenames != null) {

            /* We found some names, so check for the name we want. */
            if (Arrays.asList(filenames).contains(filename)) {
                result = true;
            } // E-O-if: we found the indicated file name.
        } // E-O-if: there was at least one file to check.

        return result;

    }

    /**
     * isExtStorageRw
     *
     * Checks whether the external storage is mounted as read-write.
     *
     * @return true if the external storage directory is accessible for writing to.
     */
    public static boolean isExtStorageRw() {
        // MEDIA_MOUNTED is the read-write state. Storage mounted read-only, unmounted or removed
        // all give false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * mkCacheDir
     *
     * Attempts to create a meaningful cache directory. If successful, it will return a file representing that
     * cache directory. If unsuccessful, then it will return null.
     *
     * @param root: the root directory to build the cacheFilePath under.
     * @param cacheFilePath: the cache directory to try creating.
     *
     * @return the fully qualified file, or null if... we fail.
     */
    private static File mkCacheDir(final Context _ignored, final File root, final String cacheFilePath) {

        // The context argument is not used. It is accepted only to match the call sites.
        File newDir = null;
        if (root != null) {

            newDir = new File(root, cacheFilePath);

            /* Make the directory. */
            if (!newDir.exists()) {
                // The result of mkdirs is not checked here. Success is judged by the final test
                // below, which also covers a directory that already existed.
                newDir.mkdirs();
            }
            /*Now, set the IO permissions. */
            newDir.setReadable(true);
            // These calls only ask for owner access, and their results are ignored. The canRead
            // and canWrite checks below decide the outcome.
            newDir.setWritable(true);

            /* Now, test for success. */
            if (! newDir.isDirectory() || ! newDir.canRead() || ! newDir.canWrite()) {

                /* No success in this directory, so null. */
                newDir = null;

            } // E-O-if: either we failed to create the directory, or we could not read or write from/to it.

        } // E-O-if: there is a root directory from which we can build the cache directory.

        // Returns null when the root is null, the path is not a directory, or it cannot be both
        // read and written.
        return newDir;

    }


    /**
     * moveFile
     *
     * Moves a file.
     *
     * @param srcFileDir
     *      is the directory where the source file resides
     * @param srcFileName
     *      is the name of the file
     * @param srcFileType
     *      is the extension type
     * @param dstFileDir
     *      is the destination directory where the file resides
     * @param dstFileName
     *      is the name of the file
     * @param dstFileType
     *      is the extension type
     */
    public static void moveFile(final String srcFileDir, final String srcFileName, final String srcFileType,
        final String dstFileDir, final String dstFileName, final String dstFileType) {

        try {

            /* Declare a file object and rename it to a specified file name. */
            final File dlFile = new File(srcFileDir + File.separatorChar + srcFileName + srcFileType);

            // The boolean result of renameTo is discarded, so the caller cannot tell whether the
            // move happened. Check the destination if that matters.
            dlFile.renameTo(new File(dstFileDir + File.separatorChar + dstFileName + dstFileType));

        } catch (final Exception ex) {

            /* Problem moving file - ignore. */

        }

    }




    /**
     * readFromFile
     *
     * Reads a file into an input stream.
     *
     * @param fileDir
     *      is the destination directory where the file resides
     * @param fileName
     *      is the name of the file
     * @param fileType
     *      is the extension type
     *
     * @return InputStream the input stream, or null if the file cannot be opened
     */
    public static InputStream readFromFile(final String fileDir, final String fileName, final String fileType) {

        /* Create a file input stream object. */
        InputStream fileIS = null;

        // The caller owns the returned stream and must close it. Null means only that the file was
        // not found.
        try {

            /* Declare a file object. */
            final File dstFile = new File(fileDir + File.separatorChar + fileName + fileType);

            /* Set up an input stream object for reading the file. */
            fileIS = new FileInputStream(dstFile);

        } catch (final FileNotFoundException fnfe) {

            /* The file is missing - return null. */

        }

        /* Return the input stream. */
        return fileIS;

    }



    /**
     * removeFile
     *
     * Removes a file.
     *
     * @param fileDir
     *      is the directory where the source file resides
     * @param fileName
     *      is the name of the file
     * @param fileType
     *      is the extension type
     */
    public static void removeFile(final String fileDir, final String fileName, final String fileType) {

        try {

            /* Declare a file object and delete it. */
            final File removeFile = new File(fileDir + File.separatorChar + fileName + fileType);

            // The delete result and any exception are both ignored. A file that is missing or
            // cannot be deleted gives the same outcome as a successful delete.
            removeFile.delete();

        } catch (final Exception ex) {

            /* Problem removing file - ignore. */

        }

    }

    /**
     * setupPersistentCache
     *
     *      Setup the cache directory.
     *
     * @param context
     *      the context used to find the cache directory.
     */
    public static void setupPersistentCache(final Context context) {

        /* Only set up the cache directory once. */
        if (msCacheDir == null) {

            /* Setup the cache. */
            msCacheDir = FileUtilities.getPreferredCacheDir(context);

            /* Check to see if we need to hide from the media-scanner. */
            if (msCacheDir != null) {

                /* Hide the cache dir from the MediaScanner. */
                FileUtilities.hideDirFromMediaScanner(msCacheDir);

            } // E-O-if: we finally have a viable cache dir we can use.

        } // E-O-if: we don't have a cache directory to use.

    }



    /**
     * writeToFile
     *
     * Writes a file using an existing input stream object.
     *
     * @param is
     *      is the input stream object
     * @param file
     *      the file object to write data to.
     * @param overwriteExisting
     *      indicates whether an existing file should be replaced; if false, an existing file is left untouched.
     *
     * @return boolean TRUE if file created
     */
    public static boolean writeToFile(final InputStream is, final File file, final boolean overwriteExisting) {

        /* The success flag. */
        boolean isSuccess = false;

        /* The output stream for writing the file. */
        OutputStream os = null;

        /* Create file and write by hand. */
        try {

            /* Either the file is not there yet, or we are not supposed to care. */
            if (! file.exists() || overwriteExisting) {

                /* Open the file, replacing any existing contents. */
                os = new FileOutputStream(file, false);

                /* Declare a byte array for data buffer. */
                final byte[] buf = new byte[4096];

                /* Declare a variable for number of bytes. */
                int n;

                /* Set the stream into a byte array, write to file. */
                while ((n = is.read(buf)) != -1) {

                    // If a read or write fails partway, the file is left truncated or partly
                    // written, and false is returned.
                    os.write(buf, 0, n);

                } // E-O-while:

                /* We are now successful. */
                isSuccess = true;

            } // E-O-if: we are creating a new file from scratch, or we should not care.

        } catch (final IOException ioe) {

            /* Writing failed - report it through the success flag. */

        } finally {

            /* Clean up. */
            try {

                /* Close the input stream. */
                is.close();

            } catch (final IOException ioe) {

                /* Ignore close failures. */

            } finally {

                /* Close the output stream even if closing the input stream failed. */
                try {

                    // The output is closed in a nested finally, so a failure while closing the
                    // input cannot leave the file handle open. The input stream is always closed,
                    // even when an existing file is kept and nothing is written.
                    if (os != null) { os.close(); }

                } catch (final IOException ioe) {

                    /* Ignore close failures. */

                }

            } /* Close the streams. */

        } /* E-O-try-catch-finally: write to file block. */

        // True only after the whole stream was copied. False if the file existed and overwriting
        // was not allowed, or if any read or write failed.
        return isSuccess;

    }

    /**
     * writeToFile
     *
     * Writes a file using an existing input stream object.
     *
     * @param is
     *      is the input stream object
     * @param fileDir
     *      is the directory where the file needs to be stored
     * @param fileName
     *      is the name of the file
     * @param fileType
     *      is the extension type
     */
    public static boolean writeToFile(
        final InputStream is,
        final String fileDir,
        final String fileName,
        final String fileType) {

        /* Go ahead and send along that we don't care about the file's existence. */
        return writeToFile(is, fileDir, fileName, fileType, true);

    }

    /**
     * writeToFile
     *
     * Writes the contents from the indicated input stream into a file.
     *
     * @param is: the input stream to store in a file.
     * @param fileDir: the directory to store the file into.
     * @param fileName: the file name to use.
     * @param fileType: the file type to use.
     * @param overwriteExisting: a flag indicating whether we should overwrite (if the file already exists) or not.
     *
     * @return true if this operation was successful, false otherwise.
     */
    public static boolean writeToFile(
        final InputStream is,
        final String fileDir,
        final String fileName,
        final String fileType,
        final boolean overwriteExisting) {

        /* We will create a file handle for the file in question. */
        final File file = new File(fileDir + File.separatorChar + fileName + fileType);

        /* Now, we will try to write to the file, possibly overwriting, depending on the indicated flag. */
        return writeToFile(is, file, overwriteExisting);

    }

    /**
     * With a null suffix, File.createTempFile uses ".tmp". The name therefore looks like "tmp"
     * followed by digits and ".tmp".
     */
    public static String writeToTempFile(
        final InputStream i_is,
        final String i_dir) {

        return writeToTempFile(i_is, i_dir, "tmp", null);

    }


    /**
     * Returns only the file name, not the full path, so callers must join it with i_dir
     * themselves. Null means creating or writing the file failed. A prefix shorter than three
     * characters, or a directory that does not exist, also ends in null.
     */
    public static String writeToTempFile(
        final InputStream i_is,
        final String i_dir,
        final String i_prefix,
        final String i_suffix) {

        /* The file name, null to indicate that we have no file name we can give back. */
        String retName = null;

        /* We will try creating and writing to the file. */
        try {

            /* Create the temp file in the indicated directory. */
            final File file = File.createTempFile(i_prefix, i_suffix, new File(i_dir));

            /* Now, write to the file. */
            if (writeToFile(i_is, file, true)) {
                // The file is opened with overwrite on, because createTempFile has just created it
                // empty.
                retName = file.getName();
            } // E-O-if: the write was successful.

        } catch (final Exception i_ex) {
            /* There was a problem writing out the temp file - return null. */
        } // E-O-catch: there was a problem writing out the temp file.

        /* Return the name of the file we wrote. */
        return retName;

    }

}
