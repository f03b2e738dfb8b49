/*
 * Holds an exclusive lock on a file for as long as the object keeps its output stream open. lock()
 * opens the stream and tries to lock it, and unlock() releases the lock and closes the stream.
 * Each failure to get the lock surfaces as FileAlreadyLockedException.
 */
package pico.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public class LockFile {
    private final File mFile;
    private FileLock fileLock;
    private FileOutputStream fileOutStream;

    public class FileAlreadyLockedException extends IOException {}

    public LockFile(File file) {
        this.mFile = file;
    }

    public void lock() throws IOException {
        // Calling lock() again while the lock is still valid does nothing.
        if (fileLock == null || fileLock.isValid() == false) {
            try {
                fileOutStream = new FileOutputStream(mFile);
                // tryLock returns null without waiting when another process holds the lock, while
                // an overlapping lock held in this JVM throws instead and is handled below.
                fileLock = fileOutStream.getChannel().tryLock();
                if (fileLock == null) {
                    fileOutStream.close();
                    throw new FileAlreadyLockedException();
                }
            } catch (FileNotFoundException ex) {
                throw new FileAlreadyLockedException();
            } catch(OverlappingFileLockException ex) {
                fileOutStream.close();
                throw new FileAlreadyLockedException();
            }
        }
    }


    public void unlock() throws IOException {
        if(fileLock != null && fileLock.isValid() == true) {
            fileLock.release();
            fileLock = null;
            fileOutStream.close();
        }
    }
}
