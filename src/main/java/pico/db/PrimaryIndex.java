package pico.db;

import com.cyrenex.itzam.Itzamable;

import pico.types.DateTime;

/**
 * This is the base interface for an object which can act
 * as the primary index for an Itzam DB.
 * 
 */
public interface PrimaryIndex extends Itzamable
{

    /**
     * This is the default record ID for the primary index record.
     */
    public static final long ITZAM_DEFAULT_RECORD_ID_UNSIGNED_INT = 0xFFFF_FFFFL;

    /**
     * This is the default record ID for the primary index record.
     */
    public static final long ITZAM_DEFAULT_RECORD_ID_LONG = 0xFFFF_FFFF_FFFF_FFFFL;

    /**
     * This method will return the record reference identified by
     * this primary index.
     *
     * @return  the record reference.
     */
    public long getRecordRef();

    /**
     * This method will return the age of this primary index, a.k.a. the
     * time stamp of it.
     *
     * @return the age of this primary index.
     *
     */
    public DateTime getTimeStamp();

    /**
     * Compares the index with a given index.
     *
     * @return -1 if this index is earlier than <code>pi</code>,
     * 0 if they have the same time stamp or 1 if this index is after <code>pi</code>.
     * @param pi the primary index pi to compare with this one.
     */
    public int compare( Itzamable pi);

     /**
     * The sequence id is unique and increases in number incrementally
     * for every primary key created.
     *
     * @return the sequence id for this primary index.
     */
    public long getSequenceId();

}
