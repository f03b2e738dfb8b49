package pico.setup;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import pico.comm.discovery.DiscoveryInfo;

/**
 * Representation of the setup file.
 */
public class SetupInfoFile
{
    /**
     * Filename of setup file.
     */
    public static final String DEFAULT_FILENAME = "setup.info";
    /**
     * Always replaced by a new list on load. The getter and setter hand out and store this same
     * list object.
     */
    private List<DiscoveryInfo> discoveryInfos;
    /**
     * Final and never stored in the file, so the getter always returns -1.
     */
    private final int languageId = -1;
    private final boolean isNewInstall = true;

    /**
     * Class constructor. Create instance of setup info file.
     */
    public SetupInfoFile()
    {
        this.discoveryInfos = new ArrayList<>();
    }

    /**
     * Load setup info file.
     *
     * @param is stream used to load the setup info file
     * @throws IOException is raised, when error occurred during operation
     */
    public void load(final InputStream is) throws IOException
    {
        // The count is one byte, so the file holds 0 to 255 records. An empty stream gives -1 and
        // the loop does not run.
        final int nofdis = is.read();
        // Each record has the fixed size given for 3L, which must match the size save writes.
        final ByteBuffer b = ByteBuffer.allocate(DiscoveryInfo.getStructSize(3L));
        discoveryInfos = new ArrayList<>();
        for (int i = 0; i < nofdis; i++)
        {
            // One buffer is reused for every record, so it is rewound before each readObject.
            b.position(0);
            new DataInputStream(is).readFully(b.array());
            final DiscoveryInfo d = new DiscoveryInfo();
            d.readObject(b);
            discoveryInfos.add(d);
        }
    }

    /**
     * Save setup info file.
     *
     * @param os stream used to save the setup info file
     * @throws IOException is raised, when error occurred during operation
     */
    public void save(final OutputStream os) throws IOException
    {
        // OutputStream.write(int) keeps only the low eight bits of the size.
        os.write(discoveryInfos.size());
        final ByteBuffer b = ByteBuffer.allocate(DiscoveryInfo.getStructSize(3L));
        for (final DiscoveryInfo d: discoveryInfos)
        {
            b.position(0);
            d.writeObject(b);
            os.write(b.array());
        }
        // Save closes the caller's stream, which load does not do.
        os.close();
    }

    /**
     * Return List of discovered units.
     *
     * @return list of discovered units.
     */
    public List<DiscoveryInfo> getDiscoveryInfo()
    {
        // Changes to the returned list change what save writes.
        return this.discoveryInfos;
    }

    /**
     * Return id of language.
     *
     * @return always -1
     */
    public int getLanguageId()
    {
        return languageId;
    }

    /**
     * Return status of new or old installation.
     *
     * @return always true
     */
    public boolean getIsNewInstall()
    {
        return isNewInstall;
    }

    /**
     * Set list of discovered units.
     *
     * @param value list of discovered units
     */
    public void setDiscoveryInfo(final List<DiscoveryInfo> value)
    {
        // A null list makes save throw NullPointerException on size().
        this.discoveryInfos = value;
    }
}
