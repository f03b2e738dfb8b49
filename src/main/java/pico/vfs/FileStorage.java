package pico.vfs;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.types.VFSDefines;
import pico.utils.PicoAppException;
import pico.utils.PicoException;

/** A file storage implementation. The class is used to
 *  <ul>
 *  <li>create a storage in memory, to be persisted to disk by then writing it
 *      out via the asByteBuffer or asFile functions.</li>
 *  <li>load a storage from a buffer and be able to retrieve each component file.</li>
 *  </ul>
 *
 *  To create a storage, instantiate a FileStorage with the no-arguments constructor, and use addFile()
 *  to add files.
 */
public class FileStorage {
    /**
     * True only for storages built from a bare descriptor. These hold no file data, so adding or
     * writing throws.
     */
    private boolean metaDataOnly;
    private InternalFileStorageDescriptor storageDescriptor;

    private static class InternalFileDescriptor extends VFSDefines.FileDescriptor {
        private byte[] data;

        public InternalFileDescriptor(VFSDefines.FileDescriptor f) {
            this();
            this.setFilename(f.getFilename());
            this.setLength(f.getLength());
            this.setStartPos(f.getStartPos());
        }

        public InternalFileDescriptor() {
            data = null;
        }

        /**
         * Gets the data value for this InternalFileDescriptor.
         *
         * @return data
         */
        public byte[] getData() {
            return data;
        }

        /**
         * Sets the data value for this InternalFileDescriptor.
         *
         * @param value
         */
        public void setData(byte[] value) {
            this.data = value;
        }
    }

    /**
     * Keeps the descriptor array in step with a list whose entries also carry each file's bytes.
     */
    private static class InternalFileStorageDescriptor extends VFSDefines.FileStorageDescriptor {
        private List<InternalFileDescriptor> fileDescriptors;

        public InternalFileStorageDescriptor(VFSDefines.FileStorageDescriptor f) {
            this();
            this.setFileDescriptorCount(f.getFileDescriptorCount());
            this.setMD5Sum(f.getMD5Sum());
            this.setStorageLength(f.getStorageLength());
            this.setVersion(f.getVersion());
            // The array is kept as given, and the list gets copies that carry no data.
            this.setFileDescriptors(f.getFileDescriptors());
            for (int i = 0; i < f.getFileDescriptorCount(); i++) {
                fileDescriptors.add(new InternalFileDescriptor(f.getFileDescriptors()[i]));
            }
        }

        public InternalFileStorageDescriptor() {
            fileDescriptors = new ArrayList<InternalFileDescriptor>();
        }

        /**
        Get a **real** list of FileDescriptors. Changing what is returned from here will change the internal list and be reflected later.
        **/
        public List<InternalFileDescriptor> getFileDescriptorList() {
           return fileDescriptors;
        }
    }


    public FileStorage() {
        storageDescriptor = new InternalFileStorageDescriptor();
        storageDescriptor.setVersion(0);
        metaDataOnly = false;
    }

    /**
     * Layout is a 24-byte header whose first 16 bytes hold the MD5, then 20 bytes per file
     * descriptor, then the file contents.
     */
    public FileStorage(ByteBuffer b) throws IOException, PicoException {
        this();
        storageDescriptor.readObject(b);
        VFSDefines.FileDescriptor[] fdarray = storageDescriptor.getFileDescriptors();
        List<InternalFileDescriptor> fdlist = storageDescriptor.getFileDescriptorList();
        for (VFSDefines.FileDescriptor f: fdarray) {
            fdlist.add(new InternalFileDescriptor(f));
        }
        for (InternalFileDescriptor f: storageDescriptor.getFileDescriptorList()) {
            // Each file must lie inside the declared storage length and be at most 2097152 bytes.
            // This is checked before the length sizes an array.
            if (f.getStartPos() > storageDescriptor.getStorageLength() || f.getStartPos() + f.getLength() > storageDescriptor.getStorageLength() || f.getLength() > 2097152L) {
                throw new PicoAppException(820);
            }
            byte[] filedata = new byte[(int)f.getLength()];
            b.position( (int) f.getStartPos());
            b.get(filedata, 0, (int)f.getLength());
            f.setData(filedata);
        }
        b.rewind();
        try {
            MessageDigest d = MessageDigest.getInstance("MD5");
            // the checksum covers everything after the 16-byte MD5 field
            b.position(16);
            d.update(b);
            if (! java.util.Arrays.equals(storageDescriptor.getMD5Sum(), d.digest())) {
                throw new PicoAppException(820);
            }
            // Leaves the buffer at position 0 for the caller.
            b.rewind();
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(FileStorage.class.getName()).log(Level.SEVERE, null, ex);
            throw new PicoException(260);
        }
    }

    public FileStorage(File f) throws IOException, PicoException {
        // Load the entire file
        FileInputStream fis = new FileInputStream(f);
        try {        
            // Checked before the length is cast to int for the allocation.
            if (f.length() > 209717224L) {
                throw new PicoAppException(820);
            }
            // create a buffer big enough for this.
            FileChannel cin = fis.getChannel();
            ByteBuffer buffer = ByteBuffer.allocate((int) f.length());
            cin.read(buffer);
            buffer.rewind();
            FileStorage loaded = new FileStorage(buffer);
            storageDescriptor = loaded.storageDescriptor;
            metaDataOnly = loaded.metaDataOnly;
        } finally {
            fis.close();
        }
    }

    public FileStorage(VFSDefines.FileStorageDescriptor f) {
        storageDescriptor = new InternalFileStorageDescriptor(f);
        metaDataOnly = true;
    }

    /**
     * Calculates the MD5 Sum of the storage, excluding the checksum field itself.
     *
     * @return the checksum
     */
    private byte[] calculateChecksum() {
        // Without data the checksum can't be recomputed, so the stored one is returned.
        if (metaDataOnly) {
            return storageDescriptor.getMD5Sum();
        } else {
            try {
                MessageDigest d = MessageDigest.getInstance("MD5");
                // write the object to the buffer
                ByteBuffer sdBuffer = ByteBuffer.allocate(24 + 20 * storageDescriptor.getFileDescriptorCount());
                storageDescriptor.writeObject(sdBuffer);
                sdBuffer.position(16);
                d.update(sdBuffer);

                // Data is hashed in list order, the same order asByteBuffer writes it in. This
                // makes the digest match what the loading constructor computes.
                for (InternalFileDescriptor f: storageDescriptor.getFileDescriptorList()) {
                    d.update(f.getData());
                }
                return d.digest();
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(FileStorage.class.getName()).log(Level.SEVERE, null, ex);
                throw new IllegalArgumentException(ex);
            }         
        }
    }

    /**
     * Search for filename in the FileDescriptor list.
     *
     * @param filename
     * @return Index of the file or -1 if not found
     */
    private int findFileDescriptor(String filename) {
        for(int i = 0; i < storageDescriptor.getFileDescriptorList().size(); i++) {
            if (storageDescriptor.getFileDescriptorList().get(i).getFilename().equals(filename)) return i;
        }
        return -1;
    }

    /**
     * Check whether this file storage can be changed - by adding files.
     *
     * @throws PicoException - An exception will be thrown, if the storage is in "metadata-only" mode
     */
    private void checkReadOnly() throws PicoException {
        if (metaDataOnly) throw new PicoAppException(821);
    }

    /**
     * Calculate and allocate the FAT and all other indices - FileStorage Description, Descriptors, Count of files
     */
    private void updateDescriptors() {
        // store the file count in the FAT

        storageDescriptor.setFileDescriptorCount(storageDescriptor.getFileDescriptorList().size());

        // calculate the individual start positions

        long fatsize = 24 + 20 * storageDescriptor.getFileDescriptorList().size();

        // get the total Size of the file
        long datasize = 0;
        for(InternalFileDescriptor f: storageDescriptor.getFileDescriptorList()) {
            datasize += f.getLength();
        }

        storageDescriptor.setStorageLength(fatsize + datasize);


        // Example: files of 100, 50 and 10 bytes after an 84-byte header start at 84, 184 and 234,
        // and the storage length is 244.
        long offset = fatsize;
        for(InternalFileDescriptor f: storageDescriptor.getFileDescriptorList()) {
            f.setStartPos(offset);
            offset += f.getLength();
        }

        // The array holds the same objects as the list, so writeObject sees the current names,
        // lengths and offsets.
        VFSDefines.FileDescriptor[] fdarray = new VFSDefines.FileDescriptor[storageDescriptor.getFileDescriptorList().size()];
        for(int i = 0; i < fdarray.length; i++) {
            fdarray[i] = storageDescriptor.getFileDescriptorList().get(i);
        }
        storageDescriptor.setFileDescriptors(fdarray);
    }

    /**
     * Add a file to the FileStorage
     *
     * @param name
     * @param b
     * @throws PicoException
     */
    public void addFile(String name, ByteBuffer b) throws PicoException {
        checkReadOnly();
        // check if the file already exists
        InternalFileDescriptor f;
        int k = findFileDescriptor(name);

        // An existing name keeps its place in the list and only has its data replaced. The offsets
        // of all later files shift.
        if (k > -1) {
            // found the descriptor, don't add it
            f = storageDescriptor.getFileDescriptorList().get(k);
        } else {
            // new file - create the descriptor
            f = new InternalFileDescriptor();
            f.setFilename(name);
            storageDescriptor.getFileDescriptorList().add(f);
        }
        // The whole backing array is taken, ignoring position and limit, and it is kept by
        // reference.
        f.setData(b.array());
        f.setLength(f.getData().length);

        // update or calculate the new file table:
        updateDescriptors();
    }

    /**
     * Add a file to the FileStorage
     *
     * @param name
     * @param f
     * @throws IOException
     * @throws PicoException
     */
    public void addFile(String name, File f) throws IOException, PicoException {
        checkReadOnly();
        FileInputStream fis = new FileInputStream(f);
        try {
            ByteBuffer b = ByteBuffer.allocate( (int) f.length());
            int bytesread;
            byte[] readbuf = new byte[65535];
            while((bytesread = fis.read(readbuf)) != -1) {
                b.put(readbuf, 0, bytesread);
            }
            addFile(name, b);
        } finally {
            fis.close();
        }
    }

    
    /**
     * Return the file as a buffer
     *
     * @throws PicoException
     */
    public ByteBuffer asByteBuffer() throws PicoException {
        checkReadOnly();
        updateDescriptors();
        ByteBuffer result = ByteBuffer.allocate( (int) storageDescriptor.getStorageLength());

        // Write the FAT
        storageDescriptor.writeObject(result);
        // write the individual contents
        for (InternalFileDescriptor fd: storageDescriptor.getFileDescriptorList()) {
            result.put(fd.getData());
        }
        // The stale MD5 already in the header does not affect this, since hashing starts at byte
        // 16.
        byte[] checksum = calculateChecksum();
        result.position(0);
        result.put(checksum);
        // Rewound so that a channel write sends the whole storage.
        result.position(0);
        // write the checksum to this object as well
        storageDescriptor.setMD5Sum(checksum);
        return result;
    }

    /**
     * Return the file as a File object
     *
     * @param f
     * @throws IOException
     * @throws PicoException - If Read Only data structure
     */
    public File asFile(File f) throws IOException, PicoException {
        checkReadOnly();
        ByteBuffer b = asByteBuffer();
        FileOutputStream fos = new FileOutputStream(f);
        try {
          FileChannel foschannel = fos.getChannel();
          foschannel.write(b);
        } finally {
            fos.close();
        }
        return f;
    }



    /**
     * This method will (over)write the destination file with all files from the given folder
     * Limited to 100 files and a 12 characters filename
     *
     * @param folder
     * @param destination
     * @throws IOException
     * @throws PicoException
     */
    public static File createStorageFile(File folder, File destination) throws IOException, PicoException {
        // Only regular files are taken, and subfolders are skipped.
        File[] files = folder.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });
        // Both limits are checked before any file is read, so a rejected folder leaves the
        // destination untouched.
        if (files.length > 100) throw new PicoAppException(823);
        for (File f: files) {
            if (f.getName().length() > 12) throw new PicoAppException(822);
        }
        FileStorage fs = new FileStorage();
        for (File f: files) {
            fs.addFile(f.getName(), f);
        }
        return fs.asFile(destination);
    }
    
    @Override
    public boolean equals(Object o) {
        // Storages with identical content compare equal. Metadata-only storages compare their
        // stored MD5.
        return (o instanceof FileStorage) && Arrays.equals(this.getChecksum(), ((FileStorage)o).getChecksum());
    }

    /** checks whether a file with that name already exists
     *
     * @param filename
     */
    public boolean fileExists(String filename) {
        // Names match exactly and case-sensitively, as in findFileDescriptor.
        for (InternalFileDescriptor f: storageDescriptor.fileDescriptors) {
            if (f.getFilename().equals(filename)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the checksum to this FileStorage.
     */
    public byte[] getChecksum() {
        if (metaDataOnly) {
            return storageDescriptor.getMD5Sum();
        } else {
            return calculateChecksum();
        }
     }

    public long getSize() {
        return storageDescriptor.getStorageLength();
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 31 * hash + (this.storageDescriptor != null ? this.storageDescriptor.hashCode() : 0);
        return hash;
    }


}
