/*
 * Creates, deletes, loads and stores information terminal records, with every database and session
 * access going through the shared DataServices. Creation and deletion first skip the Pico system
 * context, then check the permission rule in canCreate. A new terminal gets sort orders and, when
 * a URI file of type 4 exists, a default display entry in slot 0. Loading one or all terminals
 * replaces each display entry's URI file references with the records read from storage and stores
 * the entry again.
 */
package pico.services;

import java.util.List;

import pico.db.DBException;
import pico.db.DbInformationTerminal;
import pico.db.DbInformationTerminalInfo;
import pico.db.DbLocation;
import pico.db.DbUriFile;
import pico.db.InfoDisplayData;
import pico.types.DateTime;
import pico.utils.PicoException;

/**
 * Class for high level operations on information devices.
 */
public class InfoTermServices {
	private final DataServices dS;
	
	public InfoTermServices(DataServices ds) {
		dS = ds;
	}

	public DbInformationTerminal create(int recnbr, int location) throws PicoException {
		// In the Pico context nothing is created and null is returned before the permission check,
		// so callers must handle null.
		if (dS.getSystemContext().isPico()) {
			return null;
		}
		if(!canCreate()){
			throw new PicoException(271);
		}
		DbInformationTerminal t = dS.informationTerminalCreate(recnbr);
		t.setLocationId(location);
		t.setPrimarySortOrder(DbInformationTerminal.SortOrderType.NAME_ASC);
		t.setSecondarySortOrder(DbInformationTerminal.SortOrderType.FLOOR_ASC);

		UriFileServices uriFileServices = new UriFileServices(dS);
		uriFileServices.createDefaultUriFilesIfNeeded();
		// Default URI files are created first so this lookup can find one; if the list is still
		// empty, the terminal is stored without display data.
		List<DbUriFile> fs = uriFileServices.getAllOfFileType(4);
		if (!fs.isEmpty()) {
			InfoDisplayData d = new InfoDisplayData(dS.getSystemContext());
			d.setUriFile1(fs.get(0));
			d.setFullScreen(true);
			d.setStartTime(DateTime.createNormalizedDate());
			d.setShow(true);
			d.setViewTime(99);
			// The display data is stored before the terminal that refers to it.
			d.store();
			t.setDisplayData(d, 0);
		}

		dS.storeRecord(t);

		return t;
	}

	public DbInformationTerminal create() throws PicoException {
		// Both arguments are -1, and the Pico and permission checks of the full create still
		// apply.
		return create(-1, -1);
	}

	public void delete(DbInformationTerminal t) throws PicoException {
		if (dS.getSystemContext().isPico()) {
			return;
		}
		if (!canDelete()) {
			throw new PicoException(271);
		}
		dS.informationTerminalDelete(t.getRecordNumber());
	}

	public DbInformationTerminal get(int recnbr) throws DBException {
		// Returns null unchanged when no record exists, skipping the reference resolution.
		DbInformationTerminal t = (DbInformationTerminal) dS.getRecord((short) 26, recnbr);
		if (t == null) {
			return t;
		}

		for (InfoDisplayData iDD : t.getAllDisplayData()) {
			// Only references whose record number is not -1 are replaced; on a DBException earlier
			// entries in the loop may already have been stored.
			if (iDD.getUriFile1() != null && iDD.getUriFile1().getRecordNumber() != -1) {
				try {
					DbUriFile f = dS.uriFileGet(iDD.getUriFile1().getRecordNumber());
					iDD.setUriFile1(f);
				} catch (DBException ex) {
					System.out.println(getClass().getSimpleName() + ".get() Exception when iDD.getUriFile1().getRecordNumber() = " + iDD.getUriFile1().getRecordNumber());
					throw ex;
				}
			}
			if (iDD.getUriFile2() != null && iDD.getUriFile2().getRecordNumber() != -1) {
				try {
					DbUriFile f = dS.uriFileGet(iDD.getUriFile2().getRecordNumber());
					iDD.setUriFile2(f);
				} catch (DBException ex) {
					System.out.println(getClass().getSimpleName() + ".get() Exception when iDD.getUriFile2().getRecordNumber() = " + iDD.getUriFile2().getRecordNumber());
					throw ex;
				}
			}
			// Each entry is stored even when neither reference changed.
			iDD.store();
		}

		return t;
	}
	
	public void store(DbInformationTerminal t) throws DBException {
		dS.storeRecord(t);
	}
	
	public List<DbInformationTerminalInfo> getInfoList() throws DBException {
		return dS.informationTerminalList();
	}
	
	public List<DbInformationTerminal> getAll() throws DBException {
		List<DbInformationTerminal> result;
		result = dS.informationTerminalRecordList();
		
		// Applies the same resolution as get to every terminal in the list.
		for (DbInformationTerminal t : result) {
			for (InfoDisplayData iDD : t.getAllDisplayData()) {
				if (iDD.getUriFile1() != null && iDD.getUriFile1().getRecordNumber() != -1) {
					try {
						DbUriFile f = dS.uriFileGet(iDD.getUriFile1().getRecordNumber());
						iDD.setUriFile1(f);
					} catch (DBException ex) {
						System.out.println(getClass().getSimpleName() + ".get() Exception when iDD.getUriFile1().getRecordNumber() = " + iDD.getUriFile1().getRecordNumber());
						throw ex;
					}
				}
				if (iDD.getUriFile2() != null && iDD.getUriFile2().getRecordNumber() != -1) {
					try {
						DbUriFile f = dS.uriFileGet(iDD.getUriFile2().getRecordNumber());
						iDD.setUriFile2(f);
					} catch (DBException ex) {
						System.out.println(getClass().getSimpleName() + ".get() Exception when iDD.getUriFile2().getRecordNumber() = " + iDD.getUriFile2().getRecordNumber());
						throw ex;
					}
				}
				iDD.store();
			}
		}
		
		return result;
	}


	public int getDomainId(int location) throws DBException {
		// Stays -1 when the location is not found.
		int domain = -1;
		DbLocation l = dS.locationGet(location);
		if (l != null) {
			domain = l.getDomainId();
		}
		return domain;
	}

	public boolean canCreate() {
		// canDelete and canEdit reuse this rule: user role 1 or installer mode.
		return dS.getSession().getUser().getRole() == 1 || dS.getSession().inInstallerMode();
	}

	public boolean canDelete() {
		return canCreate();
	}

	public boolean canEdit() {
		return canCreate();
	}
	
}
