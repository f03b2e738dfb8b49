/*
 * Reads records from an Itzam data file by walking a primary B-tree index whose entries carry
 * record positions. Subclasses supply readRecordImpl to decode the record at a position and
 * refreshImpl to reload their own state; the base versions return null and do nothing. The
 * constructor opens both files through refresh, getRecordEnumeration hands out enumerations that
 * drive the shared primary cursor, and close releases that cursor before closing both files. Itzam
 * failures reach callers as DBException with code 515.
 */
package pico.db;

import com.cyrenex.itzam.Btree;
import com.cyrenex.itzam.Datafile;
import com.cyrenex.itzam.ItzamException;
import com.cyrenex.itzam.Itzamable;

import java.util.logging.Level;
import java.util.logging.Logger;

import pico.services.Session;

/**
 * Klasse mit Funktion Informationen aus einem Itzam Datafile auszulesen. Zumindest eine Index Datei muss dabei
 * vorhanden sein.
 */
public class DataSource
{
    public interface RecordEnumeration
    {
        public boolean hasMoreRecords();
        public Object nextRecord() throws DBException;
    }

    /**
     * Every enumeration from one DataSource drives the same stored primary cursor, so creating a
     * new one rewinds that cursor to the start of the index.
     */
    private class InternalRecordEnumeration implements RecordEnumeration
    {
        private Btree.Cursor cursor;
        private int index = -1;

        public InternalRecordEnumeration()
        {
            cursor = getPrimaryCursor();
            // index stays -1 when no cursor could be had (empty index, failed rewind or error),
            // which makes hasMoreRecords false from the start.
            if(cursor!=null) index=0;
        }

        /**
         * Releases the shared primary cursor, but only this enumeration's reference is cleared;
         * the DataSource field still holds it.
         */
        public void release() throws DBException
        {
            try 
            {
                if(cursor!=null) cursor.release();
                cursor = null;
            }catch(ItzamException ex)
            {
                throw new DBException(515, ex, null);
            }
        }

        @Override
        public boolean hasMoreRecords()
        {
            // Compares against the live index count, so entries added or removed after creation
            // change where the enumeration stops.
            return index > -1 && index < primaryIndex.getCount();
        }

        @Override
        public Object nextRecord() throws DBException
        {
           // Once the index is exhausted this returns null rather than throwing.
           if(index>=primaryIndex.getCount()) return null;
           Itzamable idxrec=null;
           long recordref = -7;
           try 
            {
                idxrec = cursor.read();
                
                recordref = ((PrimaryIndex)idxrec).getRecordRef();
                // Cursor and index advance before the reference check, so a skipped entry still
                // counts and a null result does not mean the end; callers keep going while
                // hasMoreRecords is true.
                cursor.next();
                index++;
                // deleted or invalid references yield no record
                if(recordref==-1 ||recordref==4294967295L) return null;
                Object record = readRecordImpl(recordref);
                return record;
            } catch(ItzamException ex) 
            {
                Logger.getLogger(DataSource.class.getName()).log(Level.SEVERE, null, ex);
                throw new DBException(515, ex, null);
            } 
        }
    }
    private final Session mSession;
    private final Datafile dataFile;
    private final Btree primaryIndex;
    private Btree.Cursor primaryCursor;

    public DataSource(Session s, Datafile f, Btree primaryidx) throws DBException
    {
        mSession = s;
        dataFile = f;
        primaryIndex = primaryidx;
        refresh();
    }
    
    protected Datafile getDataFile()
    {
        return dataFile;
    }
    
    /**
     * 
     * @return Vorigen oder neuen Cursor 
     */
    protected Btree.Cursor getPrimaryCursor()
    {
        try
        {
            // A cursor is created lazily and only for a non-empty index; an existing one is
            // rewound instead, and if the rewind fails it is released and null returned.
            if(primaryCursor==null && primaryIndex.getCount()>0)
            {
                primaryCursor = primaryIndex.getCursor();
            } else if(primaryCursor!=null)
            {
                if(!primaryCursor.reset())
                {
                    primaryCursor.release();
                    primaryCursor = null;
                    return null;
                }
            }
        } catch(ItzamException ex)
        {
            // On an Itzam error the cursor is dropped and null returned; a failure while releasing
            // it is only logged.
            if(primaryCursor!=null)
            {
                try{
                primaryCursor.release();
                primaryCursor = null;
                }catch(ItzamException ex2)
                {
                    Logger.getLogger(DataSource.class.getName()).log(Level.SEVERE, null, ex2);
                }
            }
        }
        return primaryCursor;
    }
    
    /**
     * Unlike getPrimaryCursor, this returns a fresh cursor that is not stored, so the caller owns
     * it and must release it; null for an empty index or after a logged error.
     */
    protected Btree.Cursor newPrimaryCursor()
    {
        if(primaryIndex.getCount()==0) return null;
        Btree.Cursor result=null;
        try
        {
            result = primaryIndex.getCursor();
        } catch(ItzamException ex)
        {
            Logger.getLogger(DataSource.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }
    
    protected Btree getPrimaryIndex()
    {
        return primaryIndex;
    }
    
    /**
     * Liest einen Datensatz direkt von der Datendatei aus
     *
     * @param pos Position des Records
     * @return Der geladene Datensatz
     */
    protected Object readRecordImpl(long pos) throws ItzamException
    {
        // The base version yields null for every position; subclasses override it to decode the
        // record stored at pos.
        return null;
    }
    
    protected void refreshImpl() throws DBException{};
    
    /**
     * A failing step is rethrown as DBException; the files are closed even if the cursor step fails.
     */
    public void close() throws DBException
    {
        try
        {
            try
            {
                if(primaryCursor!=null)
                {
                    primaryCursor.reset();
                    primaryCursor.release();
                }
            } finally
            {
                // Both files close in the finally block, so they are closed even when rewinding or
                // releasing the cursor throws.
                dataFile.close();
                primaryIndex.close();
            }
        } catch(ItzamException ex)
        {
            throw new DBException(515, ex, null);
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            // Any failure from close is swallowed so finalization always reaches super.finalize.
            close();
        } catch(Exception e) {}
        super.finalize();
    }

    public RecordEnumeration getRecordEnumeration()
    {
        return new InternalRecordEnumeration();
    }
    
    public Object getRecordAtPos(long pos) throws DBException
    {
        try
        {
            return readRecordImpl(pos);
        } catch(ItzamException ex)
        {
            throw new DBException(515, ex, null);
        }
    }

    public final long getRecordCount() throws DBException
    {
        // Counts primary index entries, including those whose references the enumeration skips as
        // deleted.
        return primaryIndex.getCount();
    }

    public Session getSession()
    {
        return mSession;
    }

    /**
     * Called from the constructor, so an overriding refreshImpl runs before the subclass fields
     * are set. An ItzamException is logged and thrown as a DBException after closing the data file;
     * the cursor is rebuilt only if one existed.
     */
    public void refresh() throws DBException
    {
        try
        {
            if(primaryCursor!=null)
            {
                primaryCursor.release();
            }
            if(dataFile.isClosed())
            {
                dataFile.open();
            }
            if(primaryIndex.isClosed()) primaryIndex.open();
            // refreshImpl runs only after both files are open, so an override can read from them.
            refreshImpl();
            if(primaryCursor!=null)
            {
                primaryCursor = null;
                getPrimaryCursor();
            }
        } catch(ItzamException ex)
        {
            try{
            // On failure only the data file is closed; the index is left as it was.
            dataFile.close();
            }catch(ItzamException ex1)
            {
                Logger.getLogger(DataSource.class.getName()).log(Level.SEVERE, null, ex1);
            }
            Logger.getLogger(DataSource.class.getName()).log(Level.SEVERE, null, ex);
            throw new DBException(515, ex, null);
        }
    }
}
