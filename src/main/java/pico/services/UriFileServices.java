package pico.services;

import java.util.List;
import java.util.stream.Collectors;

import pico.db.DBException;
import pico.db.DbUriFile;
import pico.utils.PicoException;

/**
 * Service for URI file records (file type 27) around the DataServices storage calls.
 */
public class UriFileServices {
    private final DataServices dS;

    public UriFileServices(DataServices ds) {
        this.dS = ds;
    }

    /**
     * The new record stays marked deleted until store() is called.
     */
    public DbUriFile create() throws DBException, PicoException {
        if (!((dS.getSession().getUser().getRole() == 1) || dS.getSession().inInstallerMode())) {
            throw new PicoException(271);
        }
        DbUriFile result = dS.uriFileCreate();
        result.setMarkedAsDeleted(true);
        return result;
    }

    /** Null when there is no such record. */
    public DbUriFile get(int recnbr) throws DBException {
        return dS.uriFileGet(recnbr);
    }

    public List<DbUriFile> getAll() throws DBException {
        return dS.uriFileGetAll();
    }

    public List<DbUriFile> getAllOfFileType(int uriDataType) throws DBException {
        return getAll().stream()
                .filter((f) -> f.getUriDataType() == uriDataType)
                .collect(Collectors.toList());
    }

    public void store(DbUriFile f) throws DBException {
        f.setMarkedAsDeleted(false);
        dS.storeRecord(f);
    }

    public void delete(DbUriFile f) throws DBException {
        dS.uriFileDelete(f);
    }

    /**
     * Creates the clock file (type 4) that a new information terminal shows, when there is none.
     */
    public void createDefaultUriFilesIfNeeded() throws DBException {
        if (getAllOfFileType(DbUriFile.CLOCK).isEmpty()) {
            DbUriFile f = dS.uriFileCreate();
            f.setDisplayName("Clock");
            f.setSource("");
            f.setUriDataType(DbUriFile.CLOCK);
            store(f);
        }
    }
}
