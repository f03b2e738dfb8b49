/*
 * Gives a session typed read, create, store and delete access to database records held on a
 * controller, talking to it through short-lived ServiceProvider request/response exchanges. Two
 * caches per filetype sit in front of the server. Info-record maps are filled in bulk from list
 * messages and flagged as loaded. Full-record maps are filled one record at a time as records are
 * fetched, created or stored. Writes get a locked copy from the server, send the result, update
 * both caches and queue DataListener callbacks on one worker thread. The per-type methods fix a
 * filetype and delegate to requestRecord, getRecord, storeRecord, deleteRecord and
 * enumInfoRecords; close stops the worker and shutdown empties caches and listeners.
 */
package pico.services;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import pico.comm.MessageQueueException;
import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.NodeAddress;
import pico.comm.dap.messages.DBDeleteRecordMessage;
import pico.comm.dap.messages.DBListMessage;
import pico.comm.dap.messages.DBRecordMessage;
import pico.comm.dap.messages.DBRequestListMessage;
import pico.comm.dap.messages.DBRequestLockedRecordMessage;
import pico.comm.dap.messages.DBRequestNewRecordMessage;
import pico.comm.dap.messages.DBRequestRecordMessage;
import pico.comm.dap.messages.DBRequestUnlockRecordMessage;
import pico.comm.dap.messages.NofItemsInDbMessage;
import pico.comm.dap.messages.RequestNofItemsInDbMessage;
import pico.comm.dap.messages.RequestZoneOccupantsMessage;
import pico.comm.dap.messages.ResultMessage;
import pico.comm.dap.messages.ZoneOccupantsMessage;
import pico.db.AccessGroupInfo;
import pico.db.CalendarInfo;
import pico.db.ClusterController;
import pico.db.ClusterControllerInfo;
import pico.db.DBException;
import pico.db.DBInfoRecord;
import pico.db.DBMetrics;
import pico.db.DBRecord;
import pico.db.DataRecordListener;
import pico.db.DbAccessGroup;
import pico.db.DbCalendar;
import pico.db.DbInformationTerminal;
import pico.db.DbInformationTerminalInfo;
import pico.db.DbLocation;
import pico.db.DbLocationInfo;
import pico.db.DbModule;
import pico.db.DbOrganisationGroup;
import pico.db.DbPerson;
import pico.db.DbPersonInfo;
import pico.db.DbTimeSchedule;
import pico.db.DbUriFile;
import pico.db.DbUriFileInfo;
import pico.db.DbUser;
import pico.db.Domain;
import pico.db.DomainInfo;
import pico.db.Door;
import pico.db.DoorInfo;
import pico.db.EntryPhone;
import pico.db.EntryPhoneInfo;
import pico.db.ExtendedText;
import pico.db.ExtendedTextInfo;
import pico.db.FileType;
import pico.db.MessageTemplate;
import pico.db.MessageTemplateInfo;
import pico.db.ModuleInfo;
import pico.db.OrganisationGroupInfo;
import pico.db.OrganisationUnit;
import pico.db.OrganisationUnitInfo;
import pico.db.Registration;
import pico.db.Reservation;
import pico.db.ReservationInfo;
import pico.db.ReservationNode;
import pico.db.ReservationNodeInfo;
import pico.db.ReservationObject;
import pico.db.ReservationObjectInfo;
import pico.db.SystemConfig;
import pico.db.TimeScheduleInfo;
import pico.db.Transaction;
import pico.db.UserInfo;
import pico.db.Zone;
import pico.db.ZoneInfo;
import pico.task.TaskProgressNotifier;
import pico.types.Capabilities;
import pico.types.PersonState;
import pico.types.SecurityToken;
import pico.utils.FlagsHelper;
import pico.utils.Pair;
import pico.utils.PicoException;
import pico.utils.ZoneUtils;

public class DataServices extends SessionContextedService {

  private static final Logger LOG = Logger.getLogger(DataServices.class.getName());

  /**
   * Only the lock request in storeRecord uses this timeout; deleteRecord asks for its lock with
   * the plain requestResponse call and no explicit limit.
   */
  private static final int STORE_RECORD_TIMEOUT_MS = 10000; //  10 seconds timeout when requesting a record lock from Access Controller

  /**
   * Static, so thread names keep counting across every DataServices instance created in the
   * process; the factory below reads and increments it each time it builds a thread.
   */
  private static int threadCount = 0;

  /**
   * Base listener whose three callbacks do nothing, so a subclass overrides only the events it
   * cares about. fireDataListener uses matchFilter to decide whether an instance gets an event at
   * all, and both the file type mask and the trigger mask must accept it.
   */
  public static class DataListener implements DataRecordListener {

    private final int fileTypeFlags;
    private final int mTriggers;

    public DataListener(int filetypeflags, int triggers) {
      this.fileTypeFlags = filetypeflags;
      this.mTriggers = triggers;
    }

    /**
     * TRIGGER_ALL has every bit set, so matchFilter accepts any trigger. fireDataListener's switch
     * acts only on the three single-bit values below, so it is used as a mask and never passed as
     * a trigger.
     */
    public static final int TRIGGER_ALL = -1;
    public static final int TRIGGER_CREATE = 0x0001;
    public static final int TRIGGER_DELETE = 0x0002;
    public static final int TRIGGER_MODIFY = 0x0004;

    /**
     * Turns the numeric file type into its flag bit through FileType.fileTypeToFileTypeFlag and
     * tests it against fileTypeFlags, then tests the trigger against mTriggers. For example, a
     * listener built with triggers TRIGGER_CREATE | TRIGGER_MODIFY (0x0005) does not have the
     * delete bit 0x0002 set, so delete events for any file type pass it by.
     */
    public boolean matchFilter(short desiredfiletype, int desiredtrigger) {
      return FlagsHelper.isFlagSet(this.fileTypeFlags, FileType.fileTypeToFileTypeFlag(desiredfiletype)) && FlagsHelper.isFlagSet(this.mTriggers, desiredtrigger);
    }

    /**
     * Runs on the DataServices worker thread, not on the thread that created or stored the record.
     */
    @Override
    public void onRecordCreated(short filetype, DBRecord r) {
    }

    @Override
    public void onRecordModified(short filetype, DBRecord r) {
    }

    @Override
    public void onRecordDeleted(short filetype, int recnbr) {
    }

  }
  /**
   * fireDataListener copies the matching entries while holding this list's monitor, so listeners
   * added or removed afterwards do not affect an event that is already queued.
   */
  private final List<DataListener> dataListeners = Collections.synchronizedList(new ArrayList<>());
  /**
   * Holds one descriptor per file type registered in the constructor. getCacheDescriptor finds an
   * entry by a linear search on its file type.
   */
  private final List<InfoRecordCacheDescriptor> infoCache = Collections.synchronizedList(new ArrayList<>());
  /**
   * Holds one full-record descriptor per registered file type. File types not registered here have
   * no record cache, and their records are fetched from the server on every getRecord.
   */
  private final List<RecordCacheDescriptor> recordCache = Collections.synchronizedList(new ArrayList<>());

  /**
   * Created in the constructor, disabled in close, and handed out through getDbChangeManager;
   * nothing else in this class calls it.
   */
  DbChangeManager dbChangeMgr;

  /**
   * When false, getRecord neither reads nor fills the record cache, and loadInfoRecords leaves the
   * descriptor unloaded so the next enumeration fetches the list again. requestRecord,
   * storeRecord, deleteRecord and updateRecord still write to the caches.
   */
  private boolean cacheEnabled = true;

  /**
   * Held around the isShutdown check and submit in fireDataListener and around shutdownNow in
   * close. This keeps a submit from reaching an executor that was shut down between the check and
   * the call, which would throw RejectedExecutionException.
   */
  private final ReentrantLock executorLock = new ReentrantLock();
  /**
   * One worker thread, so listener tasks run one at a time in the order they were submitted, away
   * from the caller that changed the record.
   */
  private final ExecutorService exS = Executors.newFixedThreadPool(1, (Runnable r) -> new Thread(r, "Thread-DataServices-" + DataServices.threadCount++));

  /**
   * Arguments for personLookupInfo. ALL is 0 and has no bit, so that method tests for it with ==
   * rather than a bit test; MAINITEM and SUBITEMS are separate bits that can be combined.
   */
  public static final int FLAG_LOOKUP_PERSONINFO_ALL = 0;
  public static final int FLAG_LOOKUP_PERSONINFO_MAINITEM = 1;
  public static final int FLAG_LOOKUP_PERSONINFO_SUBITEMS = 2;

  public static final int OPTION_NONE = 0;
  /**
   * When set, getRecord returns records the server has marked as deleted, and it then skips
   * putting what it fetched into the record cache.
   */
  public static final int OPTION_ACCEPT_DELETED_RECORDS = 1;

  private int mOptions = OPTION_NONE;
  /**
   * Read once at construction; every message built here and every FileType check uses this
   * context.
   */
  private final SystemContext systemContext = getSystemContext();
  /**
   * Metrics for this context supply the record-number validation used before each request, and the
   * MAX_DOORS_PER_DOMAIN and MAX_PERSONS limits used further down.
   */
  private final DBMetrics dbMetrics = DBMetrics.getByContext(systemContext);

  /**
   * Lets a creator set fields on a freshly requested record before requestRecord marks it locked,
   * caches it and fires the create event. personCreate and extendedTextCreate use it to set
   * main-item and owner fields.
   */
  private interface InternalNewRecordHookListener {

    /**
     * Called for a newly requested record before it is stored
     * 
     * @param r New record created from service call
     */
    void onNewRecord(DBRecord r);

  }

  /**
   * Gives both cache kinds one shape, so getCacheDescriptor can search either list and shutdown
   * can reset every entry through reset.
   */
  private interface CacheDescriptor<T> {

    Map<Integer, T> getData();

    short getFileType();

    void reset();

  }

  private enum DataCacheType {
    InfoRecords,
    Records
  }

  /**
   * Full records keyed by record number. It has no loaded flag because it is filled one record at
   * a time and never loaded as a whole list.
   */
  private class RecordCacheDescriptor implements CacheDescriptor<DBRecord> {

    private final short fileType;
    private final Map<Integer, DBRecord> data;

    public RecordCacheDescriptor(short filetype, Map<Integer, DBRecord> data) {
      this.fileType = filetype;
      this.data = data;
    }

    @Override
    public Map<Integer, DBRecord> getData() {
      return this.data;
    }

    @Override
    public short getFileType() {
      return this.fileType;
    }

    @Override
    public void reset() {
      this.data.clear();
    }

  }

  /**
   * Info records keyed by record number, plus status bits whose loaded bit says the whole list for
   * this file type has been fetched. enumInfoRecords, streamInfoRecords and getInfoRecordCache use
   * that bit to choose between serving from the map and going to the server.
   */
  private class InfoRecordCacheDescriptor implements CacheDescriptor<DBInfoRecord> {

    private int statusFlags;

    public static final int FLAG_STATUS_NONE = 0x0000;
    public static final int FLAG_STATUS_LOADED = 0x0001;

    private final short fileType;
    private final Map<Integer, DBInfoRecord> data;

    public InfoRecordCacheDescriptor(short filetype, Map<Integer, DBInfoRecord> data, int statusflags) {
      this.fileType = filetype;
      this.data = data;
      this.statusFlags = statusflags;
    }

    @Override
    public Map<Integer, DBInfoRecord> getData() {
      return this.data;
    }

    @Override
    public short getFileType() {
      return this.fileType;
    }

    @Override
    public void reset() {
      // Clears the loaded bit together with the map, so the next read after shutdown fetches the
      // list again instead of reporting an empty file type.
      this.data.clear();
      this.statusFlags = FLAG_STATUS_NONE;
    }

    public boolean isDataLoaded() {
      return FlagsHelper.isFlagSet(this.statusFlags, FLAG_STATUS_LOADED);
    }

    public void setDataLoaded(boolean value) {
      this.statusFlags = FlagsHelper.setFlag(this.statusFlags, FLAG_STATUS_LOADED, value);
    }

  }

  private void addInfoCache(short filetype) {
    // The synchronized map wrapper covers single calls only. Compound steps such as
    // clear-then-fill, or iterating over values, are done by callers while they hold the map's own
    // monitor.
    infoCache.add(new InfoRecordCacheDescriptor(filetype, Collections.synchronizedMap(new HashMap<Integer, DBInfoRecord>()), InfoRecordCacheDescriptor.FLAG_STATUS_NONE));
  }

  private void addRecordCache(short filetype) {
    recordCache.add(new RecordCacheDescriptor(filetype, Collections.synchronizedMap(new HashMap<Integer, DBRecord>())));
  }

  /**
   * Registers a fixed set of file types in each cache list, and the two sets differ. Types 8 and
   * 16 get only a record cache, and types 1, 3, 5 and 21 get only an info cache, so for example
   * person records (type 1) are never kept in a record cache. A file type that is valid but not
   * registered makes getCacheDescriptor return null.
   */
  public DataServices(Session session, int options) throws DBException {
    super(session);
    this.mOptions = options;
    dbChangeMgr = new DbChangeManager(session);
    addInfoCache((short) 6);
    addInfoCache((short) 19);
    addInfoCache((short) 3);
    addInfoCache((short) 0);
    addInfoCache((short) 4);
    addInfoCache((short) 12);
    addInfoCache((short) 18);
    addInfoCache((short) 1);
    addInfoCache((short) 11);
    addInfoCache((short) 2);
    addInfoCache((short) 7);
    addInfoCache((short) 5);
    addInfoCache((short) 9);
    addInfoCache((short) 14);
    addInfoCache((short) 22);
    addInfoCache((short) 21);
    addInfoCache((short) 23);
    addInfoCache((short) 13);
    addInfoCache((short) 25);
    addInfoCache((short) 26);
    addInfoCache((short) 27);

    addRecordCache((short) 4);
    addRecordCache((short) 7);
    addRecordCache((short) 6);
    addRecordCache((short) 19);
    addRecordCache((short) 0);
    addRecordCache((short) 13);
    addRecordCache((short) 12);
    addRecordCache((short) 18);
    addRecordCache((short) 8);
    addRecordCache((short) 11);
    addRecordCache((short) 2);
    addRecordCache((short) 9);
    addRecordCache((short) 14);
    addRecordCache((short) 22);
    addRecordCache((short) 23);
    addRecordCache((short) 16);
    addRecordCache((short) 25);
    addRecordCache((short) 26);
    addRecordCache((short) 27);

  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    close();
  }

  /**
   * Removes the access group from each person in ps that holds it and stores that person record.
   * Progress is reported once per person, whether or not that person changed, starting from the
   * notifier's current count. With the notifier at 5 and three persons, the reported values are 5,
   * 6 and 7, because the post-increment passes the old value.
   */
  private void clearAccessGroupInAllPersons(List<DbPerson> ps, int recnbr, TaskProgressNotifier n) throws DBException {
    int completedsteps = n.getCompletedSteps();
    for (DbPerson p : ps) {
      if (p.isMemberOfAccessGroup(recnbr)) {
        p.removeAccessGroup(recnbr);
        this.storeRecord(p);
      }

      n.notifyTaskProgress(null, completedsteps++);
    }
  }

  /**
   * Looks only at the given list and makes no server call, so the answer is as current as the list
   * the caller passes in.
   */
  public static boolean accessGroupInUse(List<DbPerson> ps, int recnbr) throws DBException {
    return ps.stream().anyMatch(p -> p.isMemberOfAccessGroup(recnbr));
  }

  /**
   * Checks if a given calendar is used in any time schedule.
   * Sets calender in time schedule to non-existing if clear is set to true
   * 
   * @param recnbr Record number of calendar to check
   * @return True if calendar is used by any time schedule. False if not.
   */
  private boolean checkCalendarUsage(int recnbr, boolean clear) throws DBException {
    // Fetches every time schedule record. With clear false it stops at the first schedule that
    // references the calendar. With clear true it sets the calendar of each such schedule to -1
    // and stores it, which calendarDelete relies on before it removes the calendar.
    boolean inuse = false;
    for (DbTimeSchedule t : this.timeScheduleRecordList()) {
      if (t.getCalendar() != recnbr) {
        continue;
      }

      inuse = true;
      if (!clear) {
        break;
      }

      t.setCalendar(-1);
      this.storeRecord(t);
    }

    return inuse;
  }

  /**
   * The schedule's type decides which referrers are scanned: type 0 checks doors and access
   * groups, type 1 checks zones, type 2 checks reservation nodes, and any other type reports the
   * schedule as unused. Unlike checkCalendarUsage, this scans every candidate even when clear is
   * false. recnbr must name an existing schedule, because its info record is needed to read the
   * type.
   */
  private boolean checkTimeScheduleUsage(int recnbr, boolean clear) throws DBException {
    TimeScheduleInfo t = this.timeScheduleGetInfo(recnbr);
    boolean inuse = false;

    int type = t.getType();

    if (type == 0) {
      for (Door d : (this.doorRecordList())) {
        if (d.getTimeSchedule() == recnbr) {
          inuse = true;
          if (clear) {
            d.setTimeSchedule(-1);
            this.storeRecord(d);
          }
        }
      }

      for (DbAccessGroup g : this.accessGroupRecordList()) {
        if (g.getTimeSchedule() == recnbr) {
          inuse = true;
          if (clear) {
            g.setTimeSchedule(-1);
            this.storeRecord(g);
          }
        }
      }
    } else if (type == 1) {
      for (Zone z : this.zoneRecordList()) {
        if (z.getTimeSchedule() == recnbr) {
          inuse = true;
          if (clear) {
            z.setTimeSchedule(-1);
            this.storeRecord(z);
          }
        }
      }
    } else if (type == 2) {
      for (ReservationNode n : this.reservationNodeRecordList()) {
        if (n.getTimeSchedule() == recnbr) {
          inuse = true;
          if (clear) {
            n.setTimeSchedule(-1);
            this.storeRecord(n);
          }
        }
      }
    }

    return inuse;
  }

  /**
   * Selects the listeners whose filter accepts the file type and trigger, and if none match it
   * queues nothing. Otherwise a single task delivers to each selected listener in order. Create
   * and modify give each listener the result of its own cloneInstance call on r. That call runs on
   * the worker thread when the task executes, not when the event is fired. Delete passes only the
   * record number, so deleteRecord can pass a null record.
   */
  private void fireDataListener(final short filetype, final int trigger, final DBRecord r, final int recnbr) {

    // @formatter:off
      List<DataListener> ls;
      synchronized (this.dataListeners) {
        ls = this.dataListeners
                .stream()
                .filter((l) -> l.matchFilter(filetype, trigger))
                .collect(Collectors.toList());
      }
      
      if (ls.isEmpty()) {
        return;
      }
      
      executorLock.lock();
      try {
        // After close, events are dropped without error because the executor reports itself shut
        // down.
        if (!this.exS.isShutdown()) {
          this.exS.submit(() -> {
            for (DataListener l: ls) {
              switch (trigger) {
                case DataListener.TRIGGER_CREATE:
                    l.onRecordCreated(filetype, (DBRecord)r.cloneInstance());
                    break;
                case DataListener.TRIGGER_DELETE:
                  l.onRecordDeleted(filetype, recnbr);
                  break;
                case DataListener.TRIGGER_MODIFY:
                  l.onRecordModified(filetype, (DBRecord)r.cloneInstance());
                  break;
              }//end of>switch
            }
          });
        } // end of>if-not 
      } finally {
        executorLock.unlock();
      }//end of>final
      
      // @formatter:on
  }

  /**
   * Returns a CacheDescriptor for a given filetype and datacache type
   * 
   * @param t Type of cachedescriptor: InfoRecords or Records
   * @param filetype Filetype to match
   * @return Matching CacheDescriptor or null if no match
   */
  private CacheDescriptor getCacheDescriptor(DataCacheType t, short filetype) {
    // An invalid file type throws IllegalArgumentException before any search is done. A valid file
    // type with no descriptor in the chosen list gives null, which callers treat as "not cached".
    if (!FileType.isValidFileType(this.systemContext, filetype)) {
      throw new IllegalArgumentException();
    }

    List<? extends CacheDescriptor> ds;
    switch (t) {
    case InfoRecords:
      ds = this.infoCache;
      break;

    case Records:
      ds = this.recordCache;
      break;

    default:
      if (LOG.isLoggable(Level.INFO)) {
        LOG.log(Level.INFO, "Unknown data cache descriptor type.");
      }
      throw new IllegalArgumentException();
    }

    // The constructor adds each file type at most once per list, so findAny has at most one
    // candidate.
    return ds.stream().filter((d) -> (d.getFileType() == filetype)).findAny().orElse(null);
  }

  /**
   * Gets a reference to info records cache for a given filetype
   * 
   * @param filetype Filetype to get info records cache for
   * @param returnnull Set to true to return null if no records are registered in cache
   * @return Map with info records. Null if filetype did not match any cached filetype.
   * @throws DBException 
   */
  private Map<Integer, DBInfoRecord> getInfoRecordCache(short filetype, boolean returnnull) throws DBException {
    // @formatter:off
    CacheDescriptor c = this.getCacheDescriptor(DataCacheType.InfoRecords, filetype);
    
    // File types without an info cache give null here; the callers that go on to synchronize on
    // the result first check FileType.supportsInfoRecords.
    if (c == null)
      return null;
       
    InfoRecordCacheDescriptor d = (InfoRecordCacheDescriptor)c;
    Map<Integer, DBInfoRecord> infocache;
    // Holding the descriptor's monitor while loading means concurrent first readers wait for one
    // server load instead of each starting their own. The map returned is the live cache, not a
    // snapshot, so callers lock it while they use it.
    synchronized(d) {
      if (!d.isDataLoaded())
        this.loadInfoRecords(d, null);
      
      infocache = d.getData();          
      synchronized(infocache) {
        // With returnnull set, an empty cache is returned as null; personDelete uses this to give
        // up early when no persons exist.
        return returnnull && infocache.isEmpty() ? null : infocache;
      }//end of>synchronized-inforecordcache
    }
    // @formatter:on
  }

  /**
   * Gets a reference to records cache for a given filetype
   * 
   * @param filetype Filetype to get records cache for
   * @param returnnull Set to true to return null if no records are registered in cache
   * @return Map with records. Null if filetype did not match any cached filetype.
   */
  private Map<Integer, DBRecord> getRecordCache(short filetype, boolean returnnull) {
    // @formatter:off
    CacheDescriptor c = this.getCacheDescriptor(DataCacheType.Records, filetype);
    
    // No server access happens here. The record map fills only through getRecord, requestRecord,
    // storeRecord and updateRecord.
    if (c == null)
      return null;
    
    RecordCacheDescriptor d = (RecordCacheDescriptor)c;
    Map<Integer, DBRecord> recordcache;
    synchronized(d) {            
      recordcache = d.getData();
      synchronized(recordcache)  {
        return returnnull && recordcache.isEmpty() ? null : recordcache;
      }
    }     
    // @formatter:on
  }

  /**
   * Gets entire info record list
   * 
   * @param filetype Filetype to get list for
   * @return List of info records
   * @throws DBException On error
   */
  protected List<DBInfoRecord> internalEnumInfoRecordList(short filetype) throws DBException {

    // Collects every batch that enumInfoRecords delivers into one list and sorts it with
    // DBInfoRecord.NameComparator. As a result the infoList and recordList wrappers, and the name
    // and number lookups built on them, see records in name order rather than in cache or server
    // order.
    List<DBInfoRecord> result = new ArrayList<>();

    this.enumInfoRecords(filetype, new EnumInfoRecordsListener() {

      @Override
      public void onData(List<DBInfoRecord> rs) {
        result.addAll(rs);
      }

    });

    result.sort(new DBInfoRecord.NameComparator());

    return result;
  }

  /**
   * Loads collection of info records for a given filetype from server
   * 
   * @param c Cache discriptor to load
   * @param l Wait/blocking listener for returned info records
   * @return Number of records read from server
   * @throws DBException
   */
  @SuppressWarnings("unchecked")
  private int loadInfoRecords(InfoRecordCacheDescriptor c, EnumInfoRecordsListener l) throws DBException {

    // Reloads one file type's info list from the server. A DBRequestListMessage is sent once, then
    // DBListMessages are read from the same queue until one of three things ends the list: a
    // message with zero items, a -1 short after a message's last item, or a record that fails
    // isValid. Valid records go into the cache and are handed to l in batches. The return value
    // counts the cached records.
    if (c == null) {
      throw new NullPointerException();
    }

    Map<Integer, DBInfoRecord> infocache = c.getData();

    int recordcount = 0;

    synchronized (c) {
      synchronized (infocache) {
        // Clearing the flag and map first means a load that fails part way leaves the descriptor
        // unloaded, so the next read retries instead of trusting a partial list.
        c.setDataLoaded(false);
        infocache.clear();

        ServiceProvider sp = new ServiceProvider(this.getConnection());
        try {
          // Blocks until the first DBListMessage arrives; later parts are pulled from the same
          // ServiceProvider's queue with waitMessage.
          Message resp = sp.requestResponse(new DBRequestListMessage(this.systemContext, c.getFileType()), DBListMessage.class);

          List<DBInfoRecord> rs = new ArrayList<>();

          boolean complete = false;
          while (resp != null && !complete) {
            DBListMessage listmsg = (DBListMessage) resp;

            ByteBuffer bBuffer = ByteBuffer.wrap(listmsg.itemData);
            int nofitems = listmsg.getHeader().getItems();

            // A part with no items ends the read without setting complete. Whatever was gathered
            // so far is still flushed to the listener and, cache settings permitting, marked as
            // loaded.
            if (nofitems == 0) {
              break;
            }

            while (!complete && bBuffer.remaining() > 0) {
              if (nofitems == 0) {

                // getShort with an index peeks without moving the buffer position. Only a -1 in
                // the two bytes after the counted items marks the end of the whole list; otherwise
                // the loop waits for another part.
                if (bBuffer.remaining() >= 2) {
                  // No more items received. Did last message update contain marker?
                  if (bBuffer.getShort(bBuffer.position()) == -1) {
                    complete = true;
                  }
                }

                break;
              }

              // The loops rely on each Info constructor consuming its own bytes from the buffer,
              // so the next record starts where the previous one ended.
              DBInfoRecord r = getRecord(listmsg.getFileType(), this.systemContext, bBuffer);
              if (r == null) {
                complete = true;
              }

              nofitems--;

              if (r == null) {
                if (LOG.isLoggable(Level.INFO)) {
                  LOG.log(Level.INFO, String.format("loadInfoRecords received unknown filetype, %d", listmsg.getFileType()));
                }
                break;
              }

              // An invalid record is taken as the end of the list, not skipped. continue then
              // re-tests the loop condition, which now exits.
              if (!r.isValid()) {
                complete = true;
                continue;
              }

              rs.add(r);
              // The cache keeps the cloneInstance result, while the listener's batch holds the
              // parsed instance itself.
              infocache.put(r.getRecordNumber(), (DBInfoRecord) r.cloneInstance());
              recordcount++;
            }//end of>while-not-complete-
            // @formatter:off
            if ((complete && rs.size() > 0) ||
                ((!complete && rs.size() >= 10))) {
                if (l != null) {
                  l.onData(rs);
                }
                rs.clear();
            } // end of>if-addtoresult
            // @formatter:on
            if (!complete) {
              // Blocks for the next part of the list; a null result ends the outer loop.
              resp = sp.getMessageQueue().waitMessage();
            }
          }//end of>while-not-complete-nofitems

          // @formatter:off
          if (!rs.isEmpty() && l != null) {
            l.onData(rs);      
            rs.clear();
       
          }//end of>if-not
          // @formatter:on

        } catch (IOException ex) {
          // Transport failures become error 515, interruption while waiting becomes 7, and
          // PicoException keeps its own error code. Once the maps' monitor is released, the loaded
          // bit is set only when caching is enabled and the file type is not 21 (built as
          // ReservationInfo), so that type is fetched again on every read.
          throw new DBException(515, ex, null);
        } catch (InterruptedException ex) {
          throw new DBException(7, ex, null);
        } catch (PicoException ex) {
          throw new DBException(ex.getErrorCode(), ex, null);
        } finally {
          sp.close();
        }
      }//end of>synchronized(data)->@synchronized(c)
      // @formatter:off
    if (!this.cacheEnabled) {
      // When cache is disabled we must make sure to reload
      // data on next request for this data
      c.setDataLoaded(false);
    } else if (c.getFileType() == 21) {      
      // Reservations are always reloaded on next request
      c.setDataLoaded(false);
    } else           
      c.setDataLoaded(true);
    } // end of>synchronized(c)
    // @formatter:on
    return recordcount;
  }

  /**
   * Parses the server list exactly as loadInfoRecords does. Each valid record goes straight to a
   * StreamingRecordsTask on its own thread, which passes it on to l, so nothing is batched and no
   * count is kept. The task is stopped in the finally block whether the read succeeded or failed.
   * The loaded bit is handled the same way as in loadInfoRecords.
   */
  private void streamInfoRecords(InfoRecordCacheDescriptor c, StreamInfoRecordListener l) throws DBException {

    if (c == null) {
      throw new NullPointerException();
    }

    Map<Integer, DBInfoRecord> infocache = c.getData();

    synchronized (c) {
      synchronized (infocache) {
        c.setDataLoaded(false);
        infocache.clear();

        ServiceProvider sp = new ServiceProvider(this.getConnection());
        StreamingRecordsTask task = null;

        try {
          Message resp = sp.requestResponse(new DBRequestListMessage(this.systemContext, c.getFileType()), DBListMessage.class);

          boolean complete = false;

          task = new StreamingRecordsTask(l);

          // A new thread is started per stream, before the first record is parsed, so the listener
          // runs concurrently with parsing while this thread still holds the descriptor and map
          // monitors.
          Thread t = new Thread(task, "Thread - StreamingRecordTask");
          t.start();

          while (resp != null && !complete) {
            DBListMessage listmsg = (DBListMessage) resp;

            ByteBuffer b = ByteBuffer.wrap(listmsg.itemData);
            int nofitems = listmsg.getHeader().getItems();

            if (nofitems == 0) {
              break;
            }

            while (!complete && b.remaining() > 0) {
              if (nofitems == 0) {

                if (b.remaining() >= 2) {
                  // No more items received. Did last message update contain marker?
                  if (b.getShort(b.position()) == -1) {
                    complete = true;
                  }
                }

                break;
              }

              DBInfoRecord r = this.getRecord(listmsg.getFileType(), this.systemContext, b);
              if (r == null) {
                complete = true;
              }

              nofitems--;

              if (r == null) {
                if (LOG.isLoggable(Level.INFO)) {
                  LOG.log(Level.INFO, String.format("loadInfoRecords received unknown filetype, %d", listmsg.getFileType()));
                }
                break;
              }

              if (!r.isValid()) {
                complete = true;
                continue;
              }

              // Queues the parsed instance for delivery; the cache gets its own cloneInstance
              // result on the next line.
              task.add(r);
              infocache.put(r.getRecordNumber(), (DBInfoRecord) r.cloneInstance());
            }//end of>while-not-complete-

            if (!complete) {
              resp = sp.getMessageQueue().waitMessage();
            }
          }//end of>while-not-complete-nofitems

        } catch (IOException ex) {
          throw new DBException(515, ex, null);
        } catch (InterruptedException ex) {
          throw new DBException(7, ex, null);
        } catch (PicoException ex) {
          throw new DBException(ex.getErrorCode(), ex, null);
        } finally {
          sp.close();
          if (task != null) {
            task.stop();
          }
        }
      }//end of>synchronized(data)->@synchronized(c)
      // @formatter:off
    if (!this.cacheEnabled) {
      // When cache is disabled we must make sure to reload
      // data on next request for this data
      c.setDataLoaded(false);
    } else if (c.getFileType() == 21) {      
      // Reservations are always reloaded on next request
      c.setDataLoaded(false);
    } else           
      c.setDataLoaded(true);
    } // end of>synchronized(c))
    // @formatter:on
  }

  /**
   * Returns ...Info class instance for a given filetype
   * 
   * @param fileType Filetype to create...Info class instance for
   * @param systemContext SystemContext to use when creating class instance
   * @return New ...Info class instance
   * @throws IOException 
   */
  private DBInfoRecord getRecord(short fileType, SystemContext systemContext, ByteBuffer b) throws IOException {

    // Maps a file type to the Info class that reads it from the buffer at its current position.
    // Types 8 and 16 have no case and throw UnsupportedOperationException, which fits their having
    // only record caches. Type 1 also needs the security token settings from system services to
    // decode its entries.
    DBInfoRecord record;

    // @formatter:off
      switch (fileType) {
        case 0:
          record = new DoorInfo(systemContext, b);
          break;

        case 1:
          record = new DbPersonInfo(systemContext, b, this.getSession().getSystemServices().getSecurityTokenSettings());
          break;

        case 2:
          record = new TimeScheduleInfo(systemContext, b);
          break;

        case 3:
          record = new DomainInfo(systemContext, b);
          break;

        case 4:
          record = new AccessGroupInfo(systemContext, b);
          break;

        case 5:
          record = new ZoneInfo(systemContext, b);
          break;

        case 6:
          record = new CalendarInfo(systemContext, b);
          break;

        case 7:
          record = new UserInfo(systemContext, b);
          break;

        case 9:
          record = new ReservationObjectInfo(systemContext, b);
          break;

        case 11:
          record = new ModuleInfo(systemContext, b);
          break;

        case 12:
          record = new OrganisationGroupInfo(systemContext, b);
          break;

        case 13:
          record = new EntryPhoneInfo(systemContext, b);
          break;

        case 14:
          record = new ReservationNodeInfo(systemContext, b);
          break;

        case 18:
          record = new OrganisationUnitInfo(systemContext, b);
          break;

        case 19:
          record = new ClusterControllerInfo(systemContext, b);
          break;

        case 21:
          record = new ReservationInfo(systemContext, b);
          break;

        case 22:
          record = new MessageTemplateInfo(systemContext, b);
          break;

        case 23:
          record = new ExtendedTextInfo(systemContext, b);
          break;

        case 25:
          record = new DbLocationInfo(systemContext, b);
          break;

        case 26:
          record = new DbInformationTerminalInfo(systemContext, b);
          break;

        case 27:
          record = new DbUriFileInfo(systemContext, b);
          break;
          
        default:
          throw new UnsupportedOperationException("FileType " + fileType + " is not implemented as a DBInforRecord.");
      }//end of>switch
    // @formatter:on
    return record;
  }

  private DBRecord requestRecord(short filetype, int recnbr, String name, InternalNewRecordHookListener l) throws DBException {
    // Passes -1 as the domain, the value the domain-less create paths send in
    // DBRequestNewRecordMessage.
    return this.requestRecord(filetype, recnbr, name, l, -1);
  }

  /**
   * Updates the data cache for a given filetype
   * 
   * @param filetype Filetype to update
   * @param recno Record number to fill update
   * @return True if update of data cache succeeded. False if not.
   */
  protected boolean updateRecord(short filetype, int recno) {
    // Pulls one record from the server, ignoring deleted ones, and writes it into both caches,
    // then fires a modify event. It returns false instead of throwing when the record is missing,
    // deleted or the fetch fails, and in those cases the cached entries are left as they were.
    try {
      DBRecord r = this.getRecordFromAcs(filetype, recno, false);
      if (r == null) {
        return false;
      }
      // @formatter:off
      if (FileType.supportsInfoRecords(this.systemContext, filetype)) {
        // Can trigger a full list load first if this file type's info cache was not loaded yet.
        Map<Integer, DBInfoRecord> infocache = this.getInfoRecordCache(filetype, false);       

        synchronized(infocache) {
          DBInfoRecord i = r.convertToInfoRecord();
          infocache.put(i.getRecordNumber(), i);
        }//end of>synchronized(infocache)
      }//end of>if-supportsinforecords,filetype--
      // @formatter:on
      // @formatter:off
      Map<Integer,DBRecord> recordcache = this.getRecordCache(filetype, false);
      // Without a registered record cache the put below goes into a local map nobody reads, so
      // such file types are not cached while the event still fires.
      if (recordcache == null)    
        recordcache = new HashMap<>();     
        
      synchronized(recordcache) {
          recordcache.put(r.getRecordNumber(), (DBRecord)r.cloneInstance());
      }//end of>synchronized(recordcache)
      // @formatter:on
      fireDataListener(filetype, DataListener.TRIGGER_MODIFY, r, r.getRecordNumber());
      return true;
    } catch (DBException ex) {
      Logger.getLogger(DataServices.class.getName()).log(Level.SEVERE, null, ex);
      return false;
    }
  }

  /**
   * Asks the server to allocate a new record, with recnbr and domain at -1 when unspecified; a
   * ResultMessage reply means refusal and becomes error 280. The record built from the reply is
   * forced valid, not deleted, a main item with no main record, then named and passed to the hook.
   * It is then marked locked, put in both caches, and announced as a create event carrying the
   * requested recnbr.
   */
  private DBRecord requestRecord(short filetype, int recnbr, String name, InternalNewRecordHookListener l, int domain) throws DBException {

    this.validateFileType(filetype);

    try {
      ServiceProvider sp = new ServiceProvider(this.getConnection());
      try {
        Message resp = sp.requestResponse(new DBRequestNewRecordMessage(this.systemContext, filetype, recnbr, domain), DBRecordMessage.class, ResultMessage.class);
        if (resp instanceof ResultMessage) {
          if (LOG.isLoggable(Level.INFO)) {
            LOG.log(Level.INFO, String.format("requesting new record (filetype %d, id %d) failed with errorcode %d", filetype, recnbr, ((ResultMessage) resp).result));
          }
          throw new DBException(280);
        }

        DBRecord r = DBRecordFactory.createRecord(this.getSession(), (DBRecordMessage) resp);
        if (r.getInvalid() && LOG.isLoggable(Level.INFO)) {
          LOG.log(Level.INFO, "New record not set as valid, bug in controller?");
        }

        // These defaults are applied before the hook runs, so a hook may override them;
        // personCreate does this to make sub records.
        r.setInvalid(false);
        r.setMarkedAsDeleted(false);
        r.setIsMainItem(true);
        r.setMainItemRecordNumber(-1);

        if (name != null) {
          r.setName(name);
        }

        if (l != null) {
          l.onNewRecord(r);
        }

        // @formatter:off
        r.setLocked(true); 
        r.store();        
        
        if (FileType.supportsInfoRecords(this.systemContext, filetype)) {
          Map<Integer, DBInfoRecord> infocache =  this.getInfoRecordCache(filetype, false);          
          synchronized(infocache) {
            DBInfoRecord i = r.convertToInfoRecord();
            infocache.put(i.getRecordNumber(), i);
          }//end of>synchronized(infocache)
        }//end of>if-supportsinforecords,filetype--
        
        Map<Integer,DBRecord> recordcache = this.getRecordCache(filetype, false);
        if (recordcache == null)    
          recordcache = new HashMap<>();     
          
        synchronized(recordcache) {
            recordcache.put(r.getRecordNumber(), (DBRecord)r.cloneInstance());
        }//end of>synchronized(recordcache)
        
        this.fireDataListener(filetype, DataListener.TRIGGER_CREATE, r, recnbr);
        return r;
        // @formatter:on
      } finally {
        sp.close();
      }//end of>final
    } catch (DBException picoEx) {
      // Error 280 is passed on unchanged so callers can tell a refused allocation apart; every
      // other DBException, PicoException or IOException is reported as 515.
      if (picoEx.getErrorCode() == 280) {
        throw picoEx;
      }
      throw new DBException(515, picoEx, null);
    } catch (PicoException | IOException ex) {
      throw new DBException(515, ex, null);
    }
  }

  /**
   * Checks if a given file type is a valid file type and if
   * is supported as a InfoRecord
   * 
   * @param filetype Filetype to inspect
   * 
   * @throws DBException Thrown if filetype is not supported.
   */
  private void validateFileType(short filetype) throws DBException {

    // Rejects only file types unknown to the context, with error 521 carrying the file type.
    // Whether the type supports info records is checked separately by the callers that need it.
    if (!FileType.isValidFileType(this.systemContext, filetype)) {
      LOG.log(Level.SEVERE, "File type " + filetype + " is not supported as an InfoRecord");
      throw new DBException(521, DBException.toObjectArray(filetype));
    }

  }

  @Override
  public void close() {

    // Disables change tracking and then stops the worker with shutdownNow, which drops queued
    // listener tasks and interrupts a running one. Caches are left in place; shutdown is the
    // method that clears them. Calling close again only repeats disable, since the executor
    // reports itself shut down.
    if (dbChangeMgr != null)
      dbChangeMgr.disable();

    this.executorLock.lock();
    try {
      if (this.exS != null) {
        if (!this.exS.isShutdown()) {
          this.exS.shutdownNow();
        }
      }
    } finally {
      this.executorLock.unlock();
    }// end of>finally

  }

  /**
   * Deleting means taking the server lock, where a ResultMessage reply becomes error 522, then
   * sending DBDeleteRecordMessage, where a non-OK reply becomes 515. On success the record leaves
   * both caches and a delete event fires. Both caches are locked info map first and record map
   * second, the same order storeRecord uses, so the two methods do not deadlock against each
   * other.
   */
  public void deleteRecord(short filetype, int recnbr) throws DBException {

    this.validateFileType(filetype);
    if (!this.dbMetrics.isValidRecordNumber(filetype, recnbr)) {
      throw new IllegalArgumentException();
    }

    Map<Integer, DBInfoRecord> infocache = null;
    if (FileType.supportsInfoRecords(this.systemContext, filetype)) {
      // May load the whole info list for this file type before the delete starts.
      infocache = this.getInfoRecordCache(filetype, false);
    }

    if (infocache == null) {
      infocache = new HashMap<>();
    }

    Map<Integer, DBRecord> recordcache = this.getRecordCache(filetype, false);
    if (recordcache == null) {
      recordcache = new HashMap<>();
    }

    try {

      synchronized (infocache) {
        synchronized (recordcache) {

          boolean deleted = false;
          ServiceProvider sp = new ServiceProvider(this.getConnection());
          try {
            Message lockmsg = sp.requestResponse(new DBRequestLockedRecordMessage(this.systemContext, filetype, recnbr), DBRecordMessage.class, ResultMessage.class);
            if (lockmsg instanceof ResultMessage) {
              throw new DBException(522);
            }
            // @formatter:off
            try {
              Message delresp = sp.requestResponse(new DBDeleteRecordMessage(this.systemContext, filetype, recnbr), ResultMessage.class);
              if (!(delresp instanceof ResultMessage) || !((ResultMessage) delresp).isOK()) {
                throw new DBException(515);
              }
              deleted = true;
              infocache.remove(recnbr);
              recordcache.remove(recnbr);
              // No unlock is posted after a successful delete, since the record no longer exists
              // to hold a lock.
              this.fireDataListener(filetype, DataListener.TRIGGER_DELETE, null, recnbr);
            } finally {
              // If the delete failed after the lock was granted, an unlock is posted without
              // waiting for a reply, so the server record does not stay locked.
              if (!deleted) {
                sp.getMessageQueue().postMessage(new DBRequestUnlockRecordMessage(this.systemContext, filetype, recnbr));
              }//end of>if-nt-deleted
            } // end of>finally              
          } finally {
            sp.close();
          }//end of>finally
           // @formatter:on
        }//end of>synchronized rec
      }//end of>synchronized inf 
      
    } catch (MessageQueueException | PicoException ex) {
      throw new DBException(515, ex, null);
    }
  }

  public DBMetrics getMetrics() {
    return dbMetrics;
  }

  /**
   * Affects later reads only; entries already cached stay until shutdown or until they are
   * overwritten.
   */
  public void enableCache(boolean enable) {
    this.cacheEnabled = enable;
  }

  /**
   * Validates the file type and record number, then returns the cloneInstance result of the cached
   * record when caching is on and one is present. Otherwise it fetches from the server, which
   * gives null for a missing record, or for a deleted one unless the accept-deleted option is set.
   * Null results are not cached, so repeated lookups of a missing record go to the server each
   * time.
   */
  public DBRecord getRecord(short filetype, int recnbr) throws DBException {

    this.validateFileType(filetype);
    if (!this.dbMetrics.isValidRecordNumber(filetype, recnbr)) {
      throw new IllegalArgumentException();
    }

    Map<Integer, DBRecord> c = null;
    if (this.cacheEnabled) {
      c = this.getRecordCache(filetype, false);
    }

    if (c != null) {
      // @formatter:off
      DBRecord cached = c.get(recnbr);
      if (cached != null)
        return (DBRecord)cached.cloneInstance();      
      // @formatter:on
    }

    final boolean acceptdeleted = FlagsHelper.isFlagSet(this.mOptions, OPTION_ACCEPT_DELETED_RECORDS);

    DBRecord obj = this.getRecordFromAcs(filetype, recnbr, acceptdeleted);

    if (this.cacheEnabled && obj != null && c != null) {
      // With the accept-deleted option the fetched record may be one marked as deleted, so it is
      // kept out of the cache that normal reads use.
      if (!acceptdeleted) {
        c.put(obj.getRecordNumber(), (DBRecord) obj.cloneInstance());
      }
    }

    return obj;
  }

  /**
   * Gets a record directly from Access Controller
   * 
   * @param filetype FileType to get
   * @param recnbr Record number to get
   * @return Record fetched from Access Controller or null if record is marked as deleted
   * @throws DBException If an error occurs 
   */
  public DBRecord getRecordFromAcs(short filetype, int recnbr, boolean acceptdeleted) throws DBException {
    // Goes straight to the server with a ServiceProvider of its own, closed afterwards; no cache
    // is read or written.
    ServiceProvider sp = new ServiceProvider(this.getConnection());
    DBRecord obj;
    try {
      obj = getRecord(sp, filetype, recnbr, acceptdeleted);
    } finally {
      sp.close();
    }//end of>final
    return obj;
  }

  /**
   * Requests record from server using an already exsisting ServiceProvider
   * 
   * @param sp ServiceProvider instance
   * @param filetype Filetype you wanna fetch
   * @param recnbr Record number you wanna fetch
   * @return Fetched record from server or null if record did not exist
   * @throws DBException 
   */
  private DBRecord getRecord(ServiceProvider sp, short filetype, int recnbr, boolean acceptdeleted) throws DBException {
    // A ResultMessage with result 1 means the record does not exist and gives null; any other
    // result becomes error 515. A record marked deleted also gives null unless acceptdeleted is
    // set. Passing the provider in lets personMainGetList reuse one provider for many reads.
    try {
      Message resp = sp.requestResponse(new DBRequestRecordMessage(this.systemContext, filetype, recnbr), DBRecordMessage.class, ResultMessage.class);
      if (resp instanceof ResultMessage) {
        if (((ResultMessage) resp).result == 1) {
          return null;
        }
        throw new DBException(515);
      }

      DBRecord obj = DBRecordFactory.createRecord(this.getSession(), (DBRecordMessage) resp);

      if (obj.getMarkedAsDeleted() && !acceptdeleted) {
        return null;
      }

      obj.store();

      return obj;

    } catch (PicoException | IOException ex) {
      throw new DBException(515, ex, null);
    }
  }

  /**
   * Counts the entries in the info cache, loading it first if needed. For persons this counts main
   * and sub records alike. For type 21, or with caching off, the list is fetched again on each
   * call because the loaded bit is never left set.
   */
  public int getRecordCount(short filetype) throws DBException {
    this.validateFileType(filetype);
    if (!FileType.supportsInfoRecords(this.systemContext, filetype)) {
      throw new IllegalArgumentException();
    }

    Map<Integer, DBInfoRecord> infocache = this.getInfoRecordCache(filetype, false);
    synchronized (infocache) {
      return infocache.size();
    }//end of>synchronized
  }

  /**
   * Requests a new record of a given filetype from the system.
   * 
   * @param filetype Record type to request
   * @param recnbr Record number passed with the request, -1 for none
   * @return New record
   */
  public DBRecord requestRecord(short filetype, int recnbr) throws DBException {
    // @formatter:off
    return this.requestRecord(filetype, recnbr, null, null);
    // @formatter:on
  }

  /**
   * Empties every cache, clears the info caches' loaded bits and drops all listeners, but leaves
   * the worker thread running. The instance stays usable and the next read reloads from the
   * server; close is what stops the executor.
   */
  public void shutdown() {
    if (LOG.isLoggable(Level.INFO)) {
      LOG.log(Level.INFO, "Data services shutdown");
    }

    this.infoCache.forEach((c) -> {
      c.reset();
    });
    this.recordCache.forEach((c) -> {
      c.reset();
    });

    this.dataListeners.clear();
  }

  /**
   * Writes a record to the server. Unless r is already locked, a locked copy is requested with a
   * 10 second timeout, where a ResultMessage means refusal and becomes 522. r is then combined
   * into that copy with merge, or with copyPublishedTo when forcecopy is set; a record that is
   * already locked is written as is. Both caches are held, info map first, for the whole exchange.
   */
  public void storeRecord(DBRecord r, boolean forcecopy) throws DBException {

    if (r == null) {
      throw new NullPointerException();
    }

    this.validateFileType(r.getFileType());

    if (!this.dbMetrics.isValidRecordNumber(r.getFileType(), r.getRecordNumber())) {
      throw new IllegalArgumentException();
    }

    boolean updateinfocache = false;

    Map<Integer, DBInfoRecord> infocache;
    if (FileType.supportsInfoRecords(this.systemContext, r.getFileType())) {
      // updateinfocache records that this file type has an info cache; otherwise a local map
      // stands in so the synchronized block below still has a monitor to hold.
      infocache = this.getInfoRecordCache(r.getFileType(), false);
      updateinfocache = true;
    } else {
      infocache = new HashMap<>();
    }

    Map<Integer, DBRecord> recordcache = this.getRecordCache(r.getFileType(), false);
    if (recordcache == null) {
      recordcache = new HashMap<>();
    }

    try {
      synchronized (infocache) {
        synchronized (recordcache) {
          boolean haslocked = false;
          ServiceProvider sp = new ServiceProvider(this.getConnection());
          try {
            // @formatter:off
            DBRecord locked = null;
            if (!r.getLocked()) {                             
              Message lockmsg = sp.requestResponseWithTimeout(new DBRequestLockedRecordMessage(this.systemContext, r.getFileType(), r.getRecordNumber()),
                                                              STORE_RECORD_TIMEOUT_MS,
                                                              DBRecordMessage.class,
                                                              ResultMessage.class);
   
                if (lockmsg instanceof ResultMessage) {
                  throw new DBException(522);
                }
                                                         
              haslocked = true;
              locked = DBRecordFactory.createRecord(this.getSession(), (DBRecordMessage) lockmsg);             
            } else
              locked = r;      
            try {            
                // Must increase time stamp by one on very update
                long ts = locked.getTimeStamp();
                               
                // File types without sub items are always written as main items, whatever flag the
                // caller left on the record.
                if (!FileType.supportsSubItems(locked.getFileType()))
                  locked.setIsMainItem(true);
                if (r != locked) {
                    if (forcecopy)
                      r.copyPublishedTo(locked);
                    else
                      r.merge(locked);
                }
                
                // Even if same object is passed we always
                // increment time stamp by 1 on every store.
                locked.setTimeStamp(ts + 1);
                
                // The serialized record must fit in 65535 bytes; only the b.position() bytes
                // actually written are copied out and sent.
                final ByteBuffer b = ByteBuffer.wrap(new byte[65535]);
                locked.writeObject(b);
                
                byte[] recorddata = new byte[b.position()];
                System.arraycopy(b.array(), 0, recorddata, 0, b.position());
   
                Message resp = sp.requestResponse(new DBRecordMessage(this.systemContext, locked.getFileType(), recorddata), ResultMessage.class);
                if (!(resp instanceof ResultMessage)) {
                  throw new DBException(515);
                }
   
                // A non-result reply means error 515 and a result that is not OK means error 524;
                // either way the caches are not touched and no event fires.
                if (!((ResultMessage) resp).isOK()) {
                  throw new DBException(524);
                }
   
                // Operation succeeded ...
                // Must unset locked flag!
                locked.setLocked(false);
                // Both instances are unlocked, so storing r again later asks the server for a
                // fresh lock instead of writing r directly.
                r.setLocked(false);
                r.store();
                
                if (updateinfocache) {
                  DBInfoRecord i = locked.convertToInfoRecord();
                  infocache.put(i.getRecordNumber(), i);
                }
   
                DBRecord cr = (DBRecord) locked.cloneInstance();
                cr.store();                        
                // The cache gets a clone of the written copy, keyed by r's record number, and the
                // same clone goes to the listeners as a modify event.
                recordcache.put(r.getRecordNumber(), cr);      
                this.fireDataListener(cr.getFileType(), DataListener.TRIGGER_MODIFY, cr, cr.getRecordNumber());
            } finally {
              // An unlock is posted, with no reply awaited, only when this call took the lock
              // itself. A record that arrived already locked, as from requestRecord, gets no
              // unlock here.
              if (haslocked) {              
                sp.getMessageQueue().postMessage(new DBRequestUnlockRecordMessage(this.systemContext, r.getFileType(), r.getRecordNumber()));
              }
            }//end of>final                                  
          } finally {
            sp.close();
          }//end of>finally
          // @formatter:on
        }//end of>synchronized recordcache
      }//end of>synchronized infocache
    } catch (IOException ex) {
      // Each failure path logs the record through r.print before rethrowing; IOException and
      // PicoException are reported as error 515.
      Logger.getLogger(DataServices.class.getName()).log(Level.SEVERE, "Unable to store record " + r.print());
      throw new DBException(515, ex, null);
    } catch (DBException ex) {
      Logger.getLogger(DataServices.class.getName()).log(Level.SEVERE, "Unable to store record " + r.print());
      throw ex;
    } catch (PicoException ex) {
      Logger.getLogger(DataServices.class.getName()).log(Level.SEVERE, "Unable to store record " + r.print());
      throw new DBException(515, ex, null);
    }
  }

  /**
   * Stores a record
   * 
   * @param r Record to store
   * @throws DBException
   */
  public void storeRecord(DBRecord r) throws DBException {
    // Uses merge rather than copyPublishedTo when combining r with the server's locked copy.
    storeRecord(r, false);
  }

  public void storeRecord(DBRecord r, Transaction t) throws DBException {
    this.storeRecord(r); // The transaction is not used
  }

  /**
   * Duplicates are allowed, so adding the same listener twice gives two deliveries per event.
   * removeDataListener removes one occurrence per call.
   */
  public void addDataListener(DataListener l) {
    this.dataListeners.add(l);
  }

  public void removeDataListener(DataListener l) {
    this.dataListeners.remove(l);
  }

  /**
   * When the info cache is loaded and a listener is given, the listener gets one batch of
   * cloneInstance results in map order, unsorted, and the cache size is returned. Otherwise,
   * including whenever l is null, the list is reloaded from the server. Both monitors are held
   * while the listener runs.
   */
  public int enumInfoRecords(short filetype, EnumInfoRecordsListener l) throws DBException {

    this.validateFileType(filetype);
    if (!FileType.supportsInfoRecords(this.systemContext, filetype)) {
      throw new DBException(521, DBException.toObjectArray(filetype));
    }

    InfoRecordCacheDescriptor d = (InfoRecordCacheDescriptor) this.getCacheDescriptor(DataCacheType.InfoRecords, filetype);
    Map<Integer, DBInfoRecord> infocache = d.getData();
    synchronized (d) {
    synchronized (infocache) {
      if (d.isDataLoaded() && l != null) {
        // @formatter:off        
        l.onData(infocache.values().stream().map((r) -> {
                   return (DBInfoRecord)r.cloneInstance(); 
                }).collect(Collectors.toList()));        
        return infocache.size();        
        // @formatter:on
      }

      return this.loadInfoRecords(d, l);       
    }
    }
  }

  /**
   * Streams info records
   * 
   * @param filetype Filetype to stream
   * @param l Listener receiving the info records
   * @throws DBException 
   */
  public void streamInfoRecords(short filetype, StreamInfoRecordListener l) throws DBException {

    // A loaded cache streams cloneInstance results to l on the caller's thread and then calls
    // endOfStream. Otherwise the server is streamed through the private overload, whose delivery
    // happens on a separate task thread.
    this.validateFileType(filetype);
    if (!FileType.supportsInfoRecords(this.systemContext, filetype)) {
      throw new DBException(521, DBException.toObjectArray(filetype));
    }

    InfoRecordCacheDescriptor d = (InfoRecordCacheDescriptor) this.getCacheDescriptor(DataCacheType.InfoRecords, filetype);
    Map<Integer, DBInfoRecord> infocache = d.getData();
    synchronized (d) {
    synchronized (infocache) {
      if (d.isDataLoaded() && l != null) {
        infocache.values().forEach((r) -> {
          l.onData((DBInfoRecord) r.cloneInstance());
        });
        l.endOfStream();
      } else {
        this.streamInfoRecords(d, l);
      }
    }
    }
  }

  /**
   * Finds InfoRecord by name
   * 
   * @param filetype FileType to search in        
   * @param name Name of InfoRecord
   * @param rs Optional cached list of info records
   * @return Record number of info item with a matching name or -1 if not found
   */
  public int findInfoRecordByName(short filetype, String name, List<DBInfoRecord> rs) throws DBException {

    // Compares names without regard to case and only against main records, returning the first
    // match in list order. Without rs that order is by name from internalEnumInfoRecordList. An
    // empty name throws IllegalArgumentException, and no match gives -1.
    if (!FileType.supportsInfoRecords(this.systemContext, filetype)) {
      throw new IllegalArgumentException();
    }

    if (name.isEmpty()) {
      throw new IllegalArgumentException();
    }

    List<DBInfoRecord> lookuplist = (rs != null) ? rs : internalEnumInfoRecordList(filetype);
    if (lookuplist == null || lookuplist.isEmpty()) {
      return -1;
    }

    for (DBInfoRecord r : lookuplist) {
      if (r.isMainRecord() && r.getName() != null) {
        if (r.getName().equalsIgnoreCase(name)) {
          return r.getRecordNumber();
        }
      }
    }
    return -1;
  }

  /**
   * Unchecked cast helper: a wrong target type shows up as ClassCastException where the caller
   * assigns the result.
   */
  private <T extends DBInfoRecord> T inforecordGet(short filetype, int recnbr, List<DBInfoRecord> rs) throws DBException {
    return (T) this.infoRecordGet(filetype, recnbr, rs);
  }

  /**
   * Scans the list for an exact record number and returns the cloneInstance result of the match,
   * or null. Without rs, each call enumerates and sorts the whole info list, so loops should pass
   * a list they already hold.
   */
  public DBInfoRecord infoRecordGet(short filetype, int recnbr, List<DBInfoRecord> rs) throws DBException {

    if (!FileType.supportsInfoRecords(this.systemContext, filetype)) {
      throw new IllegalArgumentException();
    }

    if (!this.dbMetrics.isValidRecordNumber(filetype, recnbr)) {
      throw new IllegalArgumentException("fileType: " + filetype + " recordNumber: " + recnbr);
    }

    List<DBInfoRecord> lookuplist = (rs != null) ? rs : internalEnumInfoRecordList(filetype);
    if (lookuplist == null || lookuplist.isEmpty()) {
      return null;
    }

    for (DBInfoRecord r : lookuplist) {
      if (r.getRecordNumber() == recnbr) {
        return (DBInfoRecord) r.cloneInstance();
      }
    }

    return null;
  }

  /**
   * True when another main record already uses the name. If record 12 is called "Gate", asking
   * with excluderecnbr 12 gives false, because record 12 keeps its own name, while excluding 7
   * gives true. A miss returns -1, which is also passed through isValidRecordNumber.
   */
  public boolean nameInUse(short filetype, String name, int excluderecnbr) throws DBException {
    if (!FileType.supportsInfoRecords(this.systemContext, filetype)) {
      throw new IllegalArgumentException("Filetype " + filetype + " is not supported as an InfoRecord");
    }

    int usedbyrecnbr = this.findInfoRecordByName(filetype, name, null);
    return this.dbMetrics.isValidRecordNumber(filetype, usedbyrecnbr) && usedbyrecnbr != excluderecnbr;
  }

  // @formatter:off
  
  /**
   * Gets item from server
   * 
   * @param <T>
   * @param recnbr Record number of RecordType to fetch
   * @return Record or null if not found
   */
  private <T extends DBRecord> T recordGet(short filetype, int recnbr) throws DBException
  { return (T)this.getRecord(filetype, recnbr); }
  
  /**
   * On a Pico system this returns an empty list without contacting the server; otherwise it is the
   * same as infoList. recordList100 below follows the same rule for full records.
   */
  private <T extends DBInfoRecord> List<T> infoList100(short filetype) throws DBException
  { 
    if (this.isPico())
      return new ArrayList<>(); 
    return this.infoList(filetype);
  } 
  
  private <T extends DBInfoRecord> List<T> infoList(short filetype) throws DBException 
  {
    // The cast to T is unchecked, so element types are only checked where callers use the
    // elements.
    return internalEnumInfoRecordList(filetype).stream().map((r)->{return (T)r;}).collect(Collectors.toList());        
  }
  
  private <T extends DBRecord> List<T> recordList100(short filetype) throws DBException
  { 
    if (this.isPico())
      return new ArrayList<>();    
    return this.recordList(filetype); 
  }
  /**
   * Fetches each record through getRecord, which costs one server round trip per uncached record.
   * An entry can be null if the record vanished or was marked deleted between listing and
   * fetching; locationGetAll filters such entries out.
   */
  private <T extends DBRecord> List<T> recordList(short filetype) throws DBException
  { 
    List<T> result = new ArrayList<>();
    for (DBInfoRecord r:this.internalEnumInfoRecordList(filetype))
      result.add(this.<T>recordGet(filetype, r.getRecordNumber()));
    return result;
  }
   // @formatter:on

  /**
   * Creates a new record and initialises it.
   * 
   * @param <T>
   * @return New record instance or null if failed
   */
  private <T extends DBRecord> T recordCreate(short filetype) throws DBException {
    return this.<T>recordCreate(filetype, -1);
  }

  /**
   * Creates a new record and initialises it.
   * 
   * @param <T>
   * @param recnbr Record number passed with the request, -1 for none
   * @return New record instance or null if failed
   */
  private <T extends DBRecord> T recordCreate(short filetype, int recnbr) throws DBException {
    // init runs after requestRecord has already cached and announced the record, so what init sets
    // reaches the server only through a later storeRecord.
    T r = (T) this.requestRecord(filetype, recnbr, null, null);
    if (r != null) {
      r.init();
    }
    return r;
  }

  private int getIdFromName(String name, short filetype) {
    try {
      // Exact, case-sensitive match on any of the file type's records. When nothing matches, the
      // id of DbLocationInfo.NullRecord is returned whatever the file type; a DBException is
      // logged and gives -1.
      return this.internalEnumInfoRecordList(filetype).stream().filter((l) -> l.getName().equals(name)).findAny().orElse(DbLocationInfo.NullRecord).getId();
    } catch (DBException ex) {
      Logger.getLogger(DataServices.class.getName()).log(Level.SEVERE, null, ex);
      return -1;
    }
  }

  public ClusterController getConnectionClusterController() throws DBException {
    // Uses the connection end point's local controller id directly as the record number.
    return this.clusterControllerGet(this.getConnection().getConnectionEndPointAddress().getLocalControllerId());
  }

  public Door getConnectionDoorController() throws DBException {
    return this.doorGet(this.getConnection().getConnectionEndPointAddress().getLocalControllerId());
  }

  public DbAccessGroup accessGroupCreate(int recnbr) throws DBException
  { return this.recordCreate((short) 4, recnbr); }
  
  public void accessGroupQuickDelete(int recnbr) throws DBException
  { this.deleteRecord((short) 4, recnbr); }
  
  /**
   * Loads every main person record to strip the group, with progress discarded by the null
   * notifier, before deleting the group.
   */
  public void accessGroupDelete(int recnbr) throws DBException 
  { this.accessGroupDelete(this.personMainGetList(), recnbr, TaskProgressNotifier.NullNotifier.getInstance()); }

  /**
   * Persons are cleared before the delete, so no stored person keeps pointing at a removed group.
   * If clearing stops part way, the group is not deleted.
   */
  public void accessGroupDelete(List<DbPerson> ps, int recnbr, TaskProgressNotifier n) throws DBException {    
    this.clearAccessGroupInAllPersons(ps, recnbr, n);
    this.deleteRecord((short) 4, recnbr);
  }

  /**
   * Gets an access group from system services
   * 
   * @param recnbr Record number of group to get
   * @return Access group or null
   * 
   * @throws DBException 
   */
  public DbAccessGroup accessGroupGet(int recnbr) throws DBException
  { return (DbAccessGroup)this.recordGet((short) 4, recnbr); }
                                                                                                        
  public AccessGroupInfo accessGroupGetInfo(int recnbr) throws DBException
  { return (AccessGroupInfo)this.inforecordGet((short) 4, recnbr, null); }
  
  public List<AccessGroupInfo> accessGroupList() throws DBException { return this.infoList((short) 4); }

  public List<DbAccessGroup> accessGroupRecordList() throws DBException { return this.<DbAccessGroup>recordList((short) 4); }

  public DbCalendar calendarCreate() throws DBException { return this.calendarCreate(-1); }

  public DbCalendar calendarCreate(int recnbr) throws DBException { return this.recordCreate((short) 6, recnbr); }

  /**
   * Clears the calendar from every time schedule that uses it before deleting the calendar itself.
   */
  public void calendarDelete(int recnbr) throws DBException { this.checkCalendarUsage(recnbr, true);  this.deleteRecord((short) 6, recnbr); }

  public DbCalendar calendarGet(int recnbr) throws DBException { return this.recordGet((short) 6, recnbr);  }

  public CalendarInfo calendarGetInfo(int recnbr) throws DBException { return this.inforecordGet((short) 6, recnbr, null); }

  public List<CalendarInfo> calendarInfoList() throws DBException { return this.infoList((short) 6); }

  public List<DbCalendar> calendarRecordList() throws DBException { return this.recordList((short) 6); }

  public boolean calendarInUse(int recnbr) throws DBException { return checkCalendarUsage(recnbr, false); }

  public ClusterController clusterControllerCreate(int recnbr) throws DBException { return this.recordCreate((short) 19, recnbr); }

  public void clusterControllerDelete(int recnbr) throws DBException { this.deleteRecord((short) 19, recnbr); }

  public ClusterController clusterControllerGet(int recnbr) throws DBException { return this.recordGet((short) 19, recnbr); }

  public ClusterController clusterControllerGetByNodeAddr(int naddr) throws DBException {
    // Matches the node address against record numbers from the controller info list, which is
    // empty on a Pico system, so there this returns null.
    ClusterControllerInfo c = clusterControllerGetInfoByNodeAddr(naddr);
    if (c != null) {
      return this.clusterControllerGet(c.getRecordNumber());
    }
    return null;
  }

  public ClusterControllerInfo clusterControllerGetInfo(int recnbr) throws DBException { return this.inforecordGet((short) 19, recnbr, null); }

  public ClusterControllerInfo clusterControllerGetInfoByNodeAddr(int naddr) throws DBException { 
                                 
     return this.clusterControllerList().stream()
             .filter((c) -> c.getRecordNumber() == naddr)
             .findAny().orElse(null);  
  }

  public List<ClusterControllerInfo> clusterControllerList() throws DBException { return this.infoList100((short) 19); }

  /**
   * Fetches every controller record and then drops those in other domains, so the cost is the full
   * list regardless of domain.
   */
  public List<ClusterController> clusterControllerRecordList(int domain) throws DBException { 
    List<ClusterController> result = this.clusterControllerRecordList();    
    result.removeIf(p -> p.getDomainId() != domain);
    return result;
  }

  public List<ClusterController> clusterControllerRecordList() throws DBException { return this.<ClusterController>recordList100((short) 19); }

  /**
   * Fetches the domain record and compares its master field with the controller's record number.
   */
  public boolean clusterControllerIsDomainMaster(ClusterController c) throws DBException { return this.domainGet(c.getDomainId()).getDomainMaster() == c.getRecordNumber(); }

  public Domain domainGet(int recnbr) throws DBException
  { return this.recordGet((short) 3, recnbr); }

  public DomainInfo domainGetInfo(int recnbr) throws DBException
  { return this.inforecordGet((short) 3, recnbr, null); }

  public List<DomainInfo> domainList() throws DBException  { return this.infoList100((short) 3);  }

  public List<Domain> domainRecordList() throws DBException {
    // On a Pico system this is a fixed-size Arrays.asList holding domain 0, so callers cannot add
    // or remove entries.
    if (this.isPico()) return Arrays.asList(this.domainGet(0)); 
    return this.<Domain>recordList((short) 3);
  }
  
  private static <T extends DBInfoRecord> List<Pair<Integer,String>> extract_id_and_names(List<T> rs)
  {
    return rs.stream().map((x)->{return new Pair<>(x.getRecordNumber(),x.getName());}).collect(Collectors.toList());
  }
  
  /**
   * A DBException gives an empty list, so callers cannot tell a failed read from a file type with
   * no records.
   */
  private List<Pair<Integer,String>> getIdAndNames(short t)
  {
    List<DBInfoRecord> rs;            
    try{ rs = this.internalEnumInfoRecordList(t); } catch(DBException e)  { return new ArrayList<>(); }    
    return extract_id_and_names(rs);
  }
  
  public List<Pair<Integer,String>> getTimeScheduleIdAndNames(){
    return getIdAndNames((short) 2);    
  }

  public List<Pair<Integer,String>> getDomainIdAndNames() {
    return getIdAndNames((short) 3);
  }

  public List<Pair<Integer,String>> getLocationIdAndNames(int domain)
  {    
    // On a Pico system this falls back to the domain-less variant, which lists type 0 records
    // (built as DoorInfo) instead of type 25.
    if (this.isPico()) return this.getLocationIdAndNames();
    try {
      return extract_id_and_names(this.locationList(domain));      
    } catch(DBException ex) { return new ArrayList<>(); }                      
  }
  
  public List<Pair<Integer,String>> getLocationIdAndNames() {
    return this.isPico() ? getIdAndNames((short) 0) : getIdAndNames((short) 25);    
  }

  public List<Pair<Integer,String>> getDoorIdAndNames() {
    return getIdAndNames((short) 0);    
  }

  public int getDomainId(String name) {
    return getIdFromName(name, (short) 3);    
  }

  public int getLocationId(String name) {
    return getIdFromName(name, (short) 25);
  }
  
  /**
   * A door's domain is its record number divided by MAX_DOORS_PER_DOMAIN, rounded down, so domain
   * d covers numbers d*MAX through (d+1)*MAX-1.
   */
  public List<Pair<Integer,String>> getDoorIdAndNames(int domain) {
    List<Pair<Integer,String>> rs = this.getDoorIdAndNames();
    rs.removeIf((x)->{return ((int)x.fst / this.getMetrics().MAX_DOORS_PER_DOMAIN) != domain;});    
    return rs;
  }

  /**
   * Makes one door list enumeration per domain. A DBException is logged and the domains gathered
   * so far are returned.
   */
  public List<Pair<Integer,String>> getNonEmptyDomainIdAndNames() {
    List<Pair<Integer,String>> result = new ArrayList<>();
    try {
      for (Pair<Integer,String> d:this.getDomainIdAndNames()) {
        if (!this.doorList(d.fst).isEmpty())
          result.add(d);
      }
    } catch(DBException ex) {
      Logger.getLogger(DataServices.class.getName()).log(Level.SEVERE, null, ex);
    }//end of>catch
    return result;
  }
  
  /**
   * The name is set before the record is cached and announced; init(recnbr) runs afterwards on the
   * returned instance only.
   */
  public Door doorCreate(int recnbr, String name) throws DBException
  {
    Door result;      
    result = (Door)this.requestRecord((short) 0,recnbr,name,null);
    if (result != null)
      result.init(recnbr);            
    return result;
  }

  public void doorDelete(int recnbr, Transaction t) throws DBException { this.deleteRecord((short) 0, recnbr); }

  public Door doorGet(int recnbr) throws DBException
  { 
    return this.<Door>recordGet((short) 0, recnbr); 
  }
  
  public DoorInfo doorGetInfo(NodeAddress address) throws DBException {
    int domain = address.getDomainAddr();
    // Searches only the doors of the address's domain and returns the first whose node address is
    // equal, or null.
    Optional<DoorInfo> d = this.doorList(domain).stream().filter((t) -> t.getNodeAddress().equals(address)).findFirst();
    return (d.isPresent()) ? d.get() : null;
  }

  public DoorInfo doorGetInfo(int recnbr) throws DBException
  { return this.inforecordGet((short) 0, recnbr, null); }

  public List<DoorInfo> doorList() throws DBException
  { return this.infoList((short) 0); }

  public List<DoorInfo> doorList(int domain) throws DBException {

    List<DoorInfo> rs = this.doorList();

    rs.removeIf((d) -> {
      return (d.getRecordNumber() / this.getMetrics().MAX_DOORS_PER_DOMAIN) != domain;
    });

    return rs;
  }

  public List<DoorInfo> doorList(DbModule m) throws DBException {
    return this.doorList(m.getDomainId());
  }

  public boolean doorNameInUse(String name, int excluderecnbr) throws DBException
  { return this.nameInUse((short) 0, name, excluderecnbr); }

  public List<Door> doorRecordList() throws DBException
  { return this.<Door>recordList((short) 0); }

  public List<Door> doorRecordList(int domain) throws DBException {
    List<Door> result = new ArrayList<>();
    for (DoorInfo d : this.doorList(domain)) {
      result.add(this.doorGet(d.getRecordNumber()));
    }
    return result;
  }

  public EntryPhone entryPhoneCreate(int recnbr) throws DBException
  { return this.recordCreate((short) 13, recnbr); }

  public void entryPhoneDelete(int recnbr) throws DBException
  { this.deleteRecord((short) 13, recnbr); }

  /**
   * Gets entry phone from system services
   * 
   * @param recnbr Record number of entry phone to get
   * @return Entry phone instance or null if not found
   * 
   * @throws DBException 
   */
  public EntryPhone entryPhoneGet(int recnbr) throws DBException
  { return this.recordGet((short) 13, recnbr); }

  /**
   * Uses the door's domain id as the entry phone's record number, so each domain maps to one entry
   * phone record.
   */
  public EntryPhone entryPhoneGet(Door d) throws DBException
  { return (d==null) ? null : (EntryPhone)this.recordGet((short) 13, d.getDomainId()); }

  public List<EntryPhoneInfo> entryPhoneList() throws DBException
  {     
    // On a Pico system, record 0 is fetched and, if present, a new EntryPhoneInfo for number 0 is
    // built instead of reading any list.
    if (this.isPico()) return (this.entryPhoneGet(0)!=null) ? Arrays.asList(new EntryPhoneInfo(this.getSystemContext(),0)) : new ArrayList<>();
    return this.infoList((short) 13); 
  }

  public List<EntryPhone> entryPhoneRecordList() throws DBException {
    if (this.isPico()) {
      EntryPhone e = this.entryPhoneGet(0);
      return e!=null ? Arrays.asList(e) : new ArrayList<>();
    }
    return this.<EntryPhone>recordList((short) 13);
  }

  DbOrganisationGroup organisationGroupCreate(int domain) throws DBException
  { 
    // Passes the domain through to the server's record allocation with no requested record number.
    DbOrganisationGroup result = (DbOrganisationGroup)this.requestRecord((short) 12,
                                                           -1,
                                                           null,
                                                           null,
                                                           domain);      
    if (result!=null)                                                        
      result.init();                 
    return result;
  }

  public List<OrganisationGroupInfo> organisationGroupList() throws DBException
  { return this.infoList((short) 12); }

  public List<DbOrganisationGroup> organisationGroupRecordList() throws DBException
  { return this.<DbOrganisationGroup>recordList((short) 12); }

  public DbOrganisationGroup organisatonGroupGet(int recnbr) throws DBException
  { return this.<DbOrganisationGroup>recordGet((short) 12, recnbr); }

  /**
   * Gets organisation group for a given name
   * @param name Name to search for
   * @return Organisation group for a given name. Empty if nothing was found
   * @throws DBException 
   */
  public Optional<OrganisationGroupInfo> organisationGroupGetInfo(String name) throws DBException
  {    
    // Exact, case-sensitive name match returning the first group in name order; a null name gives
    // an empty Optional without reading the list.
    if (name==null) return  Optional.empty();
    
    List<OrganisationGroupInfo> gs = this.infoList((short) 12);    
   
    return gs.stream()
        .filter((o) -> name.equals(o.getName()))
        .findFirst();
  }

  public OrganisationGroupInfo organisationGroupGetInfo(int recnbr) throws DBException
  { return this.inforecordGet((short) 12, recnbr, null); }

  public OrganisationUnit organisationUnitCreate(int recnbr) throws DBException
  { return this.recordCreate((short) 18, recnbr); }

  public void organisationUnitDelete(int recnbr) throws DBException
  { this.deleteRecord((short) 18, recnbr); }

  /**
   * Gets organisation unit from system services
   * 
   * @param recnbr Record number of unit you want to get
   * @return Organisation unit instance or null if not found
   * 
   * @throws DBException 
   */
  public OrganisationUnit organisationUnitGet(int recnbr) throws DBException
  { return this.recordGet((short) 18, recnbr); }

  public OrganisationUnitInfo organisationUnitGetInfo(int recnbr) throws DBException
  { return this.inforecordGet((short) 18, recnbr, null); }

  public List<OrganisationUnitInfo> organisationUnitList() throws DBException
  { return this.infoList100((short) 18); }

  /**
   * A sub record needs a valid main record number. The cached count of main and sub persons is
   * compared with MAX_PERSONS, or with 4096 when both the system is Pico and extendedpersons is
   * set. Reaching that cap returns null without any server request. For example, 4096 cached
   * persons on a Pico system with extendedpersons returns null.
   */
  public DbPerson personCreate(boolean ismainrecord, int mainrecnbr, boolean extendedpersons) throws DBException {

    if (!ismainrecord) {
      if (!this.dbMetrics.isValidRecordNumber((short) 1, mainrecnbr)) {
        throw new IllegalArgumentException();
      }
    }

    int nofpersons = this.personGetTokenCount();

    int maxpersons = (!this.systemContext.isPico() || !extendedpersons) ? this.dbMetrics.MAX_PERSONS : 4096;

    if (nofpersons >= maxpersons) {
      return null;
    }

    // @formatter:off
    final boolean ismain = ismainrecord;
    final int mainrec = mainrecnbr;
    DbPerson result = (DbPerson)this.requestRecord((short) 1,
                                                   -1,
                                                   null,
                                                   (r) -> 
                                                   {
                                                      DbPerson p = (DbPerson)r;
                                                      p.setIsMainItem(ismain);
                                                      p.setMainItemRecordNumber(ismain ? -1 : mainrec);
                                                   });      
    
    if (result!=null)
      result.init();                
    return result;
    
    // @formatter:on
  }

  /**
   * Works from the cached person infos. It returns false when no persons are cached or recnbr is
   * not among them. For a main record, every sub record whose main number is recnbr is deleted
   * first and the main record last. deleteRecord takes these same monitors again on this thread,
   * which Java monitors allow.
   */
  public boolean personDelete(int recnbr) throws DBException {
    if (!this.dbMetrics.isValidRecordNumber((short) 1, recnbr)) {
      throw new IllegalArgumentException();
    }

    Map<Integer, DBInfoRecord> infocache = this.getInfoRecordCache((short) 1, true);
    if (infocache == null) {
      return false;
    }

    // The descriptor is locked before the map, the order that deleteRecord takes them in.
    synchronized (this.getCacheDescriptor(DataCacheType.InfoRecords, (short) 1)) {
    synchronized (infocache) {

      DbPersonInfo p = (DbPersonInfo) infocache.get(recnbr);
      if (p == null) {
        return false;
      }

      List<Integer> deletelist = new ArrayList<>();

      if (p.isMainRecord()) {
        // Record numbers are collected before any delete, because deleteRecord removes entries
        // from this same map and would otherwise disturb the iteration.
        Iterator<DBInfoRecord> i = infocache.values().iterator();
        while (i.hasNext()) {
          DbPersonInfo subRecord = (DbPersonInfo) i.next();
          if (!subRecord.isMainRecord()) {
            if (subRecord.getMainRecordNumber() == recnbr) {
              deletelist.add(subRecord.getRecordNumber());
            }
          }
        }
      }

      deletelist.add(recnbr);

      for (Integer k : deletelist) {
        this.deleteRecord((short) 1, k);
      }
      return true;
    }//end of>synchronized
    }
  }

  /**
   * Finds a person by name
   * 
   * @param name Name to find
   * @param ps Optional person list to search. Set to null to get list from server.
   * @return Record number of found person or -1 if not found
   */
  public int personFindByName(String name, List<DbPersonInfo> ps) throws DBException {

    // Case-insensitive match on main persons only; without ps, the search uses the name-sorted
    // info list.
    @SuppressWarnings("unchecked")
    List<DbPersonInfo> lookuplist = (ps != null) ? ps : (List) this.internalEnumInfoRecordList((short) 1);
    if (lookuplist == null || lookuplist.isEmpty()) {
      return -1;
    }

    for (DbPersonInfo p : lookuplist) {
      if (p.isMainRecord() && p.getName() != null) {
        if (p.getName().equalsIgnoreCase(name)) {
          return p.getRecordNumber();
        }
      }
    }

    return -1;
  }

  /**
   * Finds a person by securitytoken
   * 
   * @param t SecurityToken to find
   * @param ps Optional person list to search. Set to null to get list from server.
   * 
   * @return Record number of found person or -1 if not found
   * 
   * @throws NullPointerException Thrown if SecurityToken parameter is null
   * @throws DBException 
   */
  public int personFindBySecurityToken(SecurityToken t, List<DbPerson> ps) throws DBException {

    // The list may hold DbPersonInfo or DbPerson objects, so each element is tested for its type
    // before its token is read. A null token in t returns -1 at once, so persons without a token
    // are never matched.
    if (t == null) {
      throw new NullPointerException();
    }

    if (t.isNull()) {
      // Looking for null tokens is not allowed
      return -1;
    }

    @SuppressWarnings("unchecked")
    List<DbPerson> lookuplist = (ps != null) ? ps : (List) this.internalEnumInfoRecordList((short) 1);
    if (lookuplist == null || lookuplist.isEmpty()) {
      return -1;
    }

    for (Object data : lookuplist) {
      SecurityToken tokencmp = (data instanceof DbPersonInfo) ? ((DbPersonInfo) data).getToken() : ((DbPerson) data).getToken();
      if (tokencmp.equals(t)) {
        return (data instanceof DbPersonInfo) ? ((DbPersonInfo) data).getRecordNumber() : ((DbPerson) data).getRecordNumber();
      }
    }

    return -1;
  }

  /**
   * Gets person information from database
   * 
   * @param recnbr Record number of person to lookup
   * @return List with the person and its chained records. Empty if person could not be found.
   */
  public List<DbPerson> personGet(int recnbr) throws DBException
  { return this.personGet(recnbr, false); }

  /**
   * Follows the chain of linked records starting at recnbr until a chained number of -1 or a
   * missing record. For example, 10 chaining to 57 chaining to -1 gives [10, 57]. Every link is
   * read straight from the server.
   */
  public List<DbPerson> personGet(int recnbr, boolean acceptdeleted) throws DBException {
    List<DbPerson> result = new ArrayList<>();

    boolean first = true;
    int chained = recnbr;

    while (first || chained != -1) {
      first = false;

      DbPerson p = (DbPerson) this.getRecordFromAcs((short) 1, chained, acceptdeleted);
      if (p == null) {
        break;
      }

      result.add(p);
      chained = p.getChainedRecordNumber();
    }

    return result;
  }
  
  public DbPerson personGetId(int recnbr) throws DBException { return this.personGetId(recnbr,false); }

  /**
   * Gets person by record id
   * 
   * @param recnbr Record number to get
   * @return Person or null if person was marked as deleted
   */
  public DbPerson personGetId(int recnbr, boolean acceptdeleted) throws DBException {
    // Reads from the server with no cache in between.
    return (DbPerson) this.getRecordFromAcs((short) 1, recnbr, acceptdeleted);
  }

  /**
   * Gets list of main persons from the server
   * 
   * @return List of main persons (DbPerson)
   */
  public List<DbPerson> personMainGetList() throws DBException {
    return this.personMainGetList(this.personList(), TaskProgressNotifier.NullNotifier.getInstance());
  }

  /**
   * Gets list of main persons from the server
   * 
   * @param ps Collection of persons to read
   * @param n Progress notifier, notified after every read person
   * 
   * @return A list of DbPerson instances
   */
  public List<DbPerson> personMainGetList(List<DbPersonInfo> ps, TaskProgressNotifier n) throws DBException {
    // Reuses one ServiceProvider for every read. Persons that are missing or deleted are left out
    // of the result but still counted as progress steps.
    List<DbPerson> result = new ArrayList<>();
    int completedsteps = n.getCompletedSteps();
    ServiceProvider sp = new ServiceProvider(this.getConnection());
    try {
      for (DbPersonInfo p : ps) {
        final DbPerson r = (DbPerson) this.getRecord(sp, (short) 1, p.getRecordNumber(), false);
        if (r != null)
          result.add(r);

        // Report progress after every read
        n.notifyTaskProgress(null, completedsteps++);
      }
    } finally {
      sp.close();
    }
    return result;
  }

  /**
   * With resolvemainitem, a sub record is replaced by its main record. A miss returns
   * DbPersonInfo.NullRecord rather than null.
   */
  public DbPersonInfo personGetInfo(int recnbr, boolean resolvemainitem) throws DBException {
    
    DbPersonInfo result = (DbPersonInfo)this.inforecordGet((short) 1, recnbr, null);       
    if (result != null && resolvemainitem) {
      
      if (!result.isMainRecord())
        result = (DbPersonInfo)this.inforecordGet((short) 1, result.getMainRecordNumber(), null);         
    }
    if (result == null)
      return DbPersonInfo.NullRecord;
    return result;
  }
    
  /**
   * Counts the cached info entries, main and sub records alike, unlike getPersonCount, which asks
   * the server.
   */
  public int personGetTokenCount() throws DBException
  {  return this.getRecordCount((short) 1); }

  public List<DbPersonInfo> personList(boolean includesubitems) throws DBException
  {           
    List<DbPersonInfo> result = this.<DbPersonInfo>infoList((short) 1);
    
    if (!includesubitems)    
      result.removeIf((p) -> { return !p.isMainRecord(); });
    
    return result;    
  }
  
  public List<DbPersonInfo> personList() throws DBException
  { return personList(false); }

  /**
   * Gets list of access groups a person is member of
   * @param p Person to lookup group memberships
   * @return List of AccessGroupInfo instances
   */
  public List<AccessGroupInfo> personLookupAccessGroups(DbPerson p) throws DBException {
    // Walks the live access-group info cache under its monitor, loading it first if needed, and
    // returns the cached instances themselves in map order.
    if (p == null) {
      throw new NullPointerException();
    }

    Map<Integer, DBInfoRecord> infocache = this.getInfoRecordCache((short) 4, false);

    List<AccessGroupInfo> result = new ArrayList<>();
    synchronized (infocache) {
      Iterator<DBInfoRecord> info = infocache.values().iterator();
      while (info.hasNext()) {
        AccessGroupInfo g = (AccessGroupInfo) (info.next());
        if (p.isMemberOfAccessGroup(g.getRecordNumber())) {
          result.add(g);
        }
      }
    }

    return result;
  }

  /**
   * Lookups multiple persons (main item and subitems) for a given main recordnumber
   * 
   * @param mainrecnbr Main record number to look for
   * @param ps Optional cached info records of PersonInfo
   * @param flags Kind of persons to lookup 
   * @return List with persons matching search term or null if nothing was found
   */
  public List<DbPersonInfo> personLookupInfo(int mainrecnbr, List<DbPersonInfo> ps, int flags) throws DBException {

    // ALL (0) returns the main item followed by its sub items, MAINITEM returns just the main
    // item, and SUBITEMS returns just the sub items. It returns null when a needed main item is
    // absent, when SUBITEMS is set and no sub item exists, or when the list is empty. With main 10
    // and subs 11 and 12, ALL gives [10, 11, 12], MAINITEM gives [10], and ALL with no subs gives
    // [10].
    if (!this.dbMetrics.isValidRecordNumber((short) 1, mainrecnbr)) {
      throw new IllegalArgumentException();
    }

    @SuppressWarnings("unchecked")
    List<DbPersonInfo> lookuplist = (ps != null) ? ps : (List) this.internalEnumInfoRecordList((short) 1);
    if (lookuplist.isEmpty()) {
      return null;
    }
    
    DbPersonInfo mainitem = null;

    List<DbPersonInfo> result = new ArrayList<>();
    for (DbPersonInfo p : lookuplist) {
      if (p == null) {
        continue;
      }

      if (flags == FLAG_LOOKUP_PERSONINFO_ALL || FlagsHelper.isFlagSet(flags, FLAG_LOOKUP_PERSONINFO_MAINITEM)) {
        if (p.isMainRecord()) {
          if (p.getRecordNumber() == mainrecnbr) {
              
            mainitem = p;
                      
            // With both bits set, scanning stops at the main item, so only sub items that came
            // before it in the list are collected.
            if (FlagsHelper.isFlagSet(flags, FLAG_LOOKUP_PERSONINFO_MAINITEM)) {              
              break;
            }
            
            continue;
          }
        }
      }


      if (flags == FLAG_LOOKUP_PERSONINFO_ALL || FlagsHelper.isFlagSet(flags, FLAG_LOOKUP_PERSONINFO_SUBITEMS)) {
        if (!p.isMainRecord()) {
          if (p.getMainRecordNumber() == mainrecnbr) {
            result.add(p);
            continue;
          }
        }
      }
    }

    if (flags == FLAG_LOOKUP_PERSONINFO_ALL || FlagsHelper.isFlagSet(flags, FLAG_LOOKUP_PERSONINFO_MAINITEM)) {
        if (mainitem==null)      
          return null;
    }
        
    if (FlagsHelper.isFlagSet(flags, FLAG_LOOKUP_PERSONINFO_SUBITEMS)) {
      if (result.isEmpty()) {
        return null;
      }
    }
    
    if (mainitem != null)
      result.add(0,mainitem);
    return result;
  }

  public boolean personNameInUse(String name, int excluderecnbr) throws DBException
  { return this.nameInUse((short) 1, name, excluderecnbr); }

  /**
   * An empty address returns false without any fetch. Otherwise every main person record is loaded
   * and compared without regard to case, skipping excluderecnbr.
   */
  public boolean emailInUse(String email, int excluderecnbr) throws DBException {
    
    if (email.isEmpty()) {
        return false;
    }
    
    List<DbPerson> ps = this.personMainGetList();
    return ps.stream()
            .anyMatch((p) -> (p.getRecordNumber()!=excluderecnbr && p.getEmail()
            .equalsIgnoreCase(email)));                                
  }

  
  /**
   * Looks up persons belonging to an organisation group and updates these
   * belong to another organisation group
   * 
   * @param oldgrp Organisation group of persons to update
   * @param newgrp New organisation group of persons
   */  
  public void personUpdateOrganisationGroup(int oldgrp, int newgrp) throws DBException {    
    // Only main persons are considered. Each matching record is fetched, changed and stored one at
    // a time.
    List<DbPersonInfo> ps = this.personList();
    for (DbPersonInfo p : ps) {
      if (p.getOrganisationGroup() == oldgrp) {
        DbPerson p2 = this.personGetId(p.getRecordNumber());
        p2.setOrganisationGroup(newgrp);
        this.storeRecord(p2);
      }
    }
  }

  /**
   * Gets number of persons in the database from the server
   * 
   * @return Number of persons, 0 if the controller level is below 35
   */
  public int getPersonCount() throws DBException {
    // Asks the server for the item count of type 1 rather than counting cached entries. A
    // controller level below 35 returns 0 without sending anything. A PicoException, a null reply
    // or a ResultMessage reply becomes error 515.
    int result = 0;

    if (this.getSystemContext().getClevel() < 35) {
      return result;
    }

    ServiceProvider sp = new ServiceProvider(this.getConnection());
    Message resp;
    try {
      resp = sp.requestResponse(new RequestNofItemsInDbMessage(1), NofItemsInDbMessage.class, ResultMessage.class);
    } catch (PicoException ex) {
      sp.close();
      throw new DBException(515, null, null);
    }

    if (resp == null || resp instanceof ResultMessage) {
      sp.close();
      throw new DBException(515, null, null);
    }

    if (resp instanceof NofItemsInDbMessage) {
      NofItemsInDbMessage itemscountmsg = (NofItemsInDbMessage) resp;
      result = itemscountmsg.nofItems;
    }
    sp.close();

    return result;
  }
  
  protected DbLocation locationCreate() throws DBException, PicoException {
    return this.<DbLocation>recordCreate((short) 25);    
  }

  void locationDelete(DbLocation l) throws DBException, PicoException
  { this.deleteRecord((short) 25, l.getRecordNumber()); }

  /**
   * Gets location from system service
   * @param recnbr Record number of location to get
   * @return Location instance or null if not found
   * 
   * @throws DBException 
   */
  public DbLocation locationGet(int recnbr) throws DBException {
    
    DbLocation result = null;    
    // -1 short-circuits to null without a server request; informationTerminalGet and uriFileGet do
    // the same.
    if (recnbr != -1)
      result = this.<DbLocation>recordGet((short) 25, recnbr);    
    return result;
  }
      
  public DbLocationInfo locationGetInfo(int recnbr) throws DBException
  { 
    // On a Pico system this returns null before any lookup.
    if (this.isPico()) return null;            
    return this.inforecordGet((short) 25, recnbr, null); 
  }
    
  protected List<DbLocationInfo> locationList() throws DBException
  { return this.infoList100((short) 25); }

  public List<DbLocationInfo> locationList(int domain) throws DBException {
    // Uses infoList rather than infoList100, so the server is asked even on a Pico system, and
    // records are kept by their domain field.
    List<DbLocationInfo> result = this.infoList((short) 25);    
    result.removeIf((l) -> l.getDomain() != domain);
    return result;              
  }

  protected List<DbLocation> locationGetAll() throws DBException {
    List<DbLocation> result = this.<DbLocation>recordList((short) 25);
    result.removeIf((l) -> (l==null));    
    return result;
  }
  
  public boolean locationNameInUse(String name, int excluderecnbr) throws DBException
  { return this.nameInUse((short) 25, name, excluderecnbr); }  
      
  DbInformationTerminal informationTerminalCreate(int recnbr) throws DBException, PicoException
  { return this.<DbInformationTerminal>recordCreate((short) 26,recnbr); }
  
  public void informationTerminalDelete(int recnbr) throws DBException, PicoException
  { this.deleteRecord((short) 26, recnbr); }
  
  public DbInformationTerminal informationTerminalGet(int recnbr) throws DBException {
    
    DbInformationTerminal result = null;    
    if (recnbr != -1)
        result = this.<DbInformationTerminal>recordGet((short) 26, recnbr);
    return result;      
  }
  
  public List<DbInformationTerminalInfo> informationTerminalList() throws DBException
  { return this.infoList((short) 26); }
  
  public List<DbInformationTerminal> informationTerminalRecordList() throws DBException
  { return this.<DbInformationTerminal>recordList((short) 26); }
              
  DbUriFile uriFileCreate() throws DBException {
    return this.<DbUriFile>recordCreate((short) 27,-1);    
  }
  
  DbUriFile uriFileGet(int recnbr) throws DBException {
    
    DbUriFile result = null;    
    if (recnbr != -1)
      result = this.<DbUriFile>recordGet((short) 27,recnbr);
    
    return result;
  }

  void uriFileDelete(DbUriFile f) throws DBException { this.deleteRecord((short) 27, f.getRecordNumber()); }
  
  List<DbUriFileInfo> uriFileInfoList() throws DBException { 
    return this.infoList((short) 27);
  }
  
  List<DbUriFile> uriFileGetAll() throws DBException {  return this.<DbUriFile>recordList((short) 27); }
      
  /**
   * Type 8 has a record cache but no info cache, so it has create, get and delete but no list.
   */
  public Registration registrationCreate(int recnbr) throws DBException { return this.<Registration>recordCreate((short) 8, recnbr); }

  public void registrationDelete(int recnbr) throws DBException { this.deleteRecord((short) 8, recnbr); }

  public Registration registrationGet(int recnbr) throws DBException { return this.<Registration>recordGet((short) 8, recnbr); }
  
  public DbModule moduleCreate(int recnbr) throws DBException {
    DbModule result;    
    result = this.recordCreate((short) 11,recnbr);        
    return result;
  }

  public void moduleDelete(int recnbr, Transaction t) throws DBException { 
    this.deleteRecord((short) 11, recnbr); 
  }

  public DbModule moduleGet(int recnbr) throws DBException {                
    return this.<DbModule>recordGet((short) 11, recnbr);    
  }
  
  public List<ModuleInfo> moduleList(int capability) throws DBException {
    List<ModuleInfo> ms = this.moduleList();    
    int[] cs = new int[]{capability};
    // Keeps modules whose capabilities pass Capabilities.checkCapability for the single requested
    // capability.
    ms.removeIf((m) -> !Capabilities.checkCapability(m.getCapabilities(),cs));
    return ms;
  }
  
  public List<ModuleInfo> moduleList(int domain, int capability) throws DBException {
    
    // A negative domain means every domain; modules are otherwise filtered by capability and
    // domain.
    if (domain < 0)
      return this.moduleList(capability); 

    List<ModuleInfo> ms = this.moduleList();    
    int[] cs = new int[]{capability};    
    DBMetrics m = this.getMetrics();       
    // A module's domain is its record number divided by 2*MAX_DOORS_PER_DOMAIN, so domain d covers
    // 2*d*MAX through 2*(d+1)*MAX-1.
    ms.removeIf((x) -> ( (x.getRecordNumber()/(2*m.MAX_DOORS_PER_DOMAIN)) != domain) ||
                       !Capabilities.checkCapability(x.getCapabilities(),cs));                                             
    return ms;
  }   
    
  public List<ModuleInfo> moduleList() throws DBException
  { return this.infoList((short) 11); }
  
  public List<DbModule> getModuleRecords(int capability) throws DBException  {   
    return this.getModuleRecords(-1,capability);
  }

  public List<DbModule> getModuleRecords(int domain, int capability) throws DBException  {
    
    List<DbModule> result = new ArrayList<>();            
    // Fetches each matching module record one at a time, so the cost grows with the number of
    // modules that pass the filter.
    for (ModuleInfo m: this.moduleList(domain, capability)) {
       result.add(this.moduleGet(m.getRecordNumber()));
    }    
    return result;
  }
  
  public SystemConfig systemCreate(int recnbr) throws DBException { 

    // These asserts run only when assertions are enabled in the JVM; otherwise no level check is
    // made.
    assert (this.isFactor100() || this.systemContext.getClevel()>=33);
    return this.<SystemConfig>recordCreate((short) 16,recnbr); 
  }

  public SystemConfig systemGet(int recnbr) throws DBException { 
    assert (this.isFactor100() || this.systemContext.getClevel()>=33);
    return this.<SystemConfig>recordGet((short) 16, recnbr); 
  }

  public void systemStore(SystemConfig c) throws DBException {       
    assert (this.systemContext.isFactor100() || this.systemContext.getClevel()>=33);
    this.storeRecord(c);
  }
     
  public DbTimeSchedule timeScheduleCreate(int recnbr) throws DBException
  { return this.recordCreate((short) 2, recnbr); }

  /**
   * References from doors, access groups, zones or reservation nodes are cleared to -1 before the
   * schedule is deleted.
   */
  public void timeScheduleDelete(int recnbr) throws DBException
  { this.checkTimeScheduleUsage(recnbr, true); this.deleteRecord((short) 2, recnbr); }

  public DbTimeSchedule timeScheduleGet(int recnbr) throws DBException
  { return this.recordGet((short) 2, recnbr); }

  public TimeScheduleInfo timeScheduleGetInfo(int recnbr) throws DBException
  { return this.inforecordGet((short) 2, recnbr, null); }

  public boolean timeScheduleInUse(int recnbr) throws DBException { return checkTimeScheduleUsage(recnbr, false); }

  public List<TimeScheduleInfo> timeScheduleList() throws DBException { return this.infoList((short) 2); }

  /**
   * Type 0 keeps schedules with neither flag 1 nor flag 2 set, type 1 keeps those with flag 1, and
   * type 2 keeps those with flag 2. Any other type throws IllegalArgumentException.
   */
  public List<TimeScheduleInfo> timeScheduleList(int type) throws DBException {
    if (type != 0 &&
        type != 1 &&
        type != 2) {
      throw new IllegalArgumentException();
    }                                                                            

    List<TimeScheduleInfo> rs = this.infoList((short) 2);

    if (type == 0) {
      rs.removeIf((t) -> { return FlagsHelper.isFlagSet(t.getFlags(), 1) ||
                                  FlagsHelper.isFlagSet(t.getFlags(), 2); });      
    } else if (type == 1) {
      rs.removeIf((t) -> { return !FlagsHelper.isFlagSet(t.getFlags(), 1); });      
    } else if (type == 2) {     
      rs.removeIf((t) -> { return !FlagsHelper.isFlagSet(t.getFlags(), 2); });
    }                                       

    return rs;
  }
                                                                     
  public List<DbTimeSchedule> timeScheduleRecordList() throws DBException  { return this.recordList((short) 2); }
  
  public DbUser userCreate() throws DBException { return this.userCreate(-1); }

  /**
   * Unlike the recordCreate callers, no init is run. A PicoException is logged and gives null
   * instead of being thrown.
   */
  public DbUser userCreate(int recnbr) throws DBException {
    try {            
      return (DbUser)this.requestRecord((short) 7,recnbr,null,null);      
    } catch (PicoException ex) {
      if (LOG.isLoggable(Level.INFO))
        LOG.log(Level.SEVERE, null, ex);
      return null;
    }
  }

  public void userDelete(int recnbr) throws DBException { this.deleteRecord((short) 7, recnbr); }

  /**
   * Gets user from system services
   * 
   * @param recnbr Record number of user to get
   * @return User instance or null if not found
   * 
   * @throws DBException 
   */
  public DbUser userGet(int recnbr) throws DBException { return this.recordGet((short) 7, recnbr); }

  public List<UserInfo> userList() throws DBException { return this.infoList((short) 7); }

  /**
   * Case-insensitive match returning the first user in name order, fetched by its id; no match
   * gives null.
   */
  public DbUser userGetByName(String name) throws DBException {
    List<UserInfo> us = this.userList();
    for (UserInfo u : us) {
      if (u.getName().equalsIgnoreCase(name)) {
        return this.userGet(u.getId());
      }//end of>if
    }//end of>for    
    return null;
  }
  
  public void userStore(DbUser u) throws DBException {   
    // A user whose role is not 0 has privileges reset before the store, so those privilege
    // settings are not kept for such users.
    if (u.getRole() != 0)
      u.resetUserPrivileges();      
    this.storeRecord(u);            
  }

  public Zone zoneCreate(int recnbr) throws DBException { return this.zoneCreate(recnbr,-1); }

  /**
   * The domain is set after requestRecord returns, so it reaches the server only when the caller
   * stores the zone.
   */
  public Zone zoneCreate(int recnbr, int domain) throws DBException { 
    Zone result = this.recordCreate((short) 5, recnbr);
    result.setDomain(domain);
    return result;
  }

  /**
   * Each door tied to the zone is decoupled and stored before the zone record is deleted.
   */
  public void zoneDelete(int recnbr) throws DBException { 
    List<Door> ds = this.doorRecordList();
    for (Door d:ds) {
      if (ZoneUtils.decoupleDoorFromZone(recnbr, d)) 
        this.storeRecord(d);                        
    }            
    this.deleteRecord((short) 5, recnbr); 
  }

  public Zone zoneGet(int recnbr) throws DBException { return this.recordGet((short) 5, recnbr); }

  public ZoneInfo zoneGetInfo(int recnbr) throws DBException { return this.inforecordGet((short) 5, recnbr, null); }

  public List<ZoneInfo> zoneList() throws DBException  { return this.infoList((short) 5); }

  public List<Zone> zoneRecordList() throws DBException { return this.recordList((short) 5); }                          
                                                                                 
  /**
   * Sends RequestZoneOccupantsMessage repeatedly. Each ZoneOccupantsMessage reply adds nofItems
   * PersonState entries parsed from its buffer, and the loop stops once a ResultMessage arrives. A
   * null reply becomes error 515.
   */
  public List<PersonState> zoneGetPersonStateList(int zone) throws DBException, PicoException {

    List<PersonState> result = new ArrayList<>();
    ServiceProvider sp = new ServiceProvider(this.getConnection());

    try {
      Message m;

      do {
        m = sp.requestResponse(new RequestZoneOccupantsMessage(zone), ZoneOccupantsMessage.class, ResultMessage.class);

        if (m == null)
          throw new DBException(515, null, null);

        if ((m instanceof ZoneOccupantsMessage)) {
          final ZoneOccupantsMessage zm = (ZoneOccupantsMessage) m;
          final ByteBuffer b = zm.getData();

          int noitems = zm.nofItems;
          for (int i = 0; i < noitems; i++) 
            result.add(new PersonState(zone, b));            
        }

      } while (!(m instanceof ResultMessage));

    } catch (IOException ex) {
      throw new DBException(515, ex, null);
    } finally {
      sp.close();
    }//end of>finally 

    return result;
  }

  /**
   * True when nodnbr appears in the node list of any object other than x, with x skipped by
   * comparing record numbers.
   */
  static boolean used_by_other_object(int nodnbr, ReservationObject x, List<ReservationObject> rs) {

    for (ReservationObject r:rs)
    {
      
      
      if (r.getRecordNumber() == x.getRecordNumber()) {
        continue;
      }
      
      final int[] ns = r.getNodes();
      for (int n:ns) 
          if (nodnbr == n) return true;
    }//end of>
    
    return false;
  }

  /**
   * Reconciles nodes and objects in both directions. Node records referenced by no object are
   * deleted, and object slots pointing at nodes that no longer exist are set to -1 and stored. For
   * example, with nodes {3, 4} and an object holding [4, 7], node 3 is deleted and that object is
   * stored as [4, -1]. On a Pico system the node list is empty.
   */
  public void removeOrphanReservationNodes() throws DBException {
           
    List<Integer> availablenodes = this.reservationNodeList().stream()
            .map(x -> x.getId())
            .collect(Collectors.toList());
    
    List<ReservationObject> rs = this.reservationObjectRecordList();  
    List<Integer> usednodes = new ArrayList<>();
    
    rs.forEach((r1) -> {
      int[] nodes1 = r1.getNodes();
      for (int nodnbr: nodes1) {
        // Negative entries are empty slots, the -1 value this method itself writes back into
        // objects.
        if (nodnbr > -1)
          usednodes.add(nodnbr);
      }      
    });
    
    List<Integer> nodestodelete = availablenodes.stream()
            .filter(n -> usednodes.contains(n) == false)
            .collect(Collectors.toList());
    
    for (int recnbr:nodestodelete) 
      this.reservationNodeDelete(recnbr);            
    
    List<Integer> nodestoremovefromobjects = usednodes.stream()
            .filter(n -> !availablenodes.contains(n))
            .collect(Collectors.toList());
    
    // The outer loop runs once per missing node, so an object pointing at two missing nodes is
    // stored twice.
    for (int recnbr:nodestoremovefromobjects) {
      for (ReservationObject r:rs) {                     
        boolean modified = false;
        int[] nodes = r.getNodes();
        
        for (int i=0;i<nodes.length;i++)          
          if (nodes[i]==recnbr) {
            nodes[i]=-1;
            modified=true;
          }
                       
        if (modified)
          this.storeRecord(r);
      }
    }
    
  }

  /**
   * Deletes a reservation object and reservation nodes used by the reservation object.
   * 
   * @param recnbr Reservationobject record number
   * 
   * @throws DBException 
   */
  public void reservationObjectDelete(int recnbr) throws DBException {
    
    // The object's reservations and nodes are removed before the object, because
    // reservationNodesForObject reads the object record, which must still exist at that point. The
    // orphan sweep then tidies any remaining mismatch.
    for (ReservationInfo r:this.reservationListForObject(recnbr))
      this.reservationDelete(r.getId());    
    
    for (int n:this.reservationNodesForObject(recnbr))
      this.reservationNodeDelete(n);
                    
    this.deleteRecord((short) 9, recnbr);        
    this.removeOrphanReservationNodes();
  }

  public ReservationObject reservationObjectGet(int recnbr) throws DBException { return (ReservationObject)this.recordGet((short) 9, recnbr); }

  public ReservationObjectInfo reservationObjectGetInfo(int recnbr) throws DBException { return (ReservationObjectInfo)this.inforecordGet((short) 9, recnbr, null); }

  public List<ReservationObjectInfo> reservationObjectList() throws DBException { return this.infoList100((short) 9); }

  public List<ReservationObject> reservationObjectRecordList() throws DBException { return this.recordList((short) 9); }

  public List<ReservationObject> reservationObjectRecordList(int domain) throws DBException { 
    List<ReservationObject> result = new ArrayList<>();
    // Uses infoList, not infoList100, and keeps objects whose domain id matches before fetching
    // each full record.
    List<ReservationObjectInfo> rs = this.infoList((short) 9);
    rs.removeIf((r1) -> {return r1.getDomainId() != domain;});
    for (ReservationObjectInfo r:rs) result.add(this.reservationObjectGet(r.getRecordNumber()));
    return result;
  }
  
  public ReservationNode reservationNodeCreate(int domain) throws DBException
  {   
    ReservationNode r = (ReservationNode)this.requestRecord((short) 14,-1,null,null,domain);
    if (r!=null)
      r.init();            
    return r;
  }

  public void reservationNodeDelete(int recnbr) throws DBException { this.deleteRecord((short) 14, recnbr); }
  
  public ReservationNode reservationNodeGet(int recnbr) throws DBException { return this.<ReservationNode>recordGet((short) 14, recnbr); }

  public ReservationNodeInfo reservationNodeGetInfo(int recnbr) throws DBException { return this.<ReservationNodeInfo>inforecordGet((short) 14, recnbr, null); }

  public List<ReservationNodeInfo> reservationNodeList() throws DBException {   
    
    return this.infoList100((short) 14);
  }

  public List<ReservationNode> reservationNodeRecordList() throws DBException { return this.<ReservationNode>recordList((short) 14); }
      
  public MessageTemplate messageTemplateCreate(int recnbr) throws DBException { return this.recordCreate((short) 22, recnbr); }

  public void messageTemplateDelete(int recnbr) throws DBException { this.deleteRecord((short) 22, recnbr); }

  public MessageTemplate messageTemplateGet(int recnbr) throws DBException { return this.<MessageTemplate>recordGet((short) 22, recnbr); }

  public MessageTemplateInfo messageTemplateGetInfo(int recnbr) throws DBException { return this.<MessageTemplateInfo>inforecordGet((short) 22, recnbr, null); }

  public List<MessageTemplateInfo> messageTemplateList() throws DBException { return this.infoList100((short) 22); }

  public List<MessageTemplate> messageTemplateRecordList() throws DBException { return this.<MessageTemplate>recordList((short) 22); }
  
  public Transaction startTransaction() { return new Transaction(); }
  
  /**
   * The reply record is returned as requestRecord gives it, with no init step.
   */
  public Reservation reservationCreate(int domain) throws DBException
  { return (Reservation)this.requestRecord((short) 21,-1,null,null,domain); }

  public void reservationDelete(int recnbr) throws DBException { this.deleteRecord((short) 21, recnbr); }

  public Reservation reservationGet(int recnbr) throws DBException { return this.<Reservation>recordGet((short) 21, recnbr); }

  public ReservationInfo reservationGetInfo(int recnbr) throws DBException { return this.<ReservationInfo>inforecordGet((short) 21, recnbr, null); }

  public List<ReservationInfo> reservationList() throws DBException { return this.infoList100((short) 21); }

  public List<ReservationInfo> reservationList(int domain) throws DBException { 
    List<ReservationInfo> rs = this.reservationList();
    // Domain is the record number divided by MAX_DOORS_PER_DOMAIN, rounded down. Because type 21
    // is never marked loaded, each call reads the list from the server again.
    rs.removeIf((r) -> (r.getRecordNumber() / this.getMetrics().MAX_DOORS_PER_DOMAIN) != domain);
    return rs;
  }

  public List<ReservationInfo> reservationListForObject(int reservationobject) throws DBException { 
    List<ReservationInfo> rs = this.reservationList(); 
    rs.removeIf((r) -> (r.getReservationObject() != reservationobject));
    return rs;
  }

  public List<Integer> reservationNodesForObject(int reservationobject) throws DBException
  {
    // Drops -1 entries, the marker for an empty node slot.
    return Arrays.stream(this.reservationObjectGet(reservationobject).getNodes())
            .filter(n -> n > -1)
            .boxed()
            .collect(Collectors.toList());
  }

  public List<Reservation> reservationRecordList() throws DBException { return this.<Reservation>recordList((short) 21); }
  
  public ReservationObject reservationObjectCreate(int domain) throws DBException
  {     
    ReservationObject r = (ReservationObject)this.requestRecord((short) 9,-1,null,null,domain);    
    if (r!=null) 
      r.init();    
    return r;
  }
          
  public void reservationChangeOrgGroup(int oldgrp, int newgrp) throws DBException {

    // The old group's domain is derived from its number divided by MAX_DOORS_PER_DOMAIN, so only
    // reservations in that domain are considered.
    List<ReservationInfo> rs = this.reservationList(oldgrp / this.getMetrics().MAX_DOORS_PER_DOMAIN);
    // Keep only reservations held by the old organisation group
    rs.removeIf((r) -> !( (r.getIdentityType() != 0) && 
                          r.getIdentity() == oldgrp));

    for (ReservationInfo r: rs) {
      // Each matching reservation is fetched in full, given the new identity and stored.
      Reservation r2 = this.reservationGet(r.getId());
      r2.setIdentity(newgrp);
      this.storeRecord(r2);
    }

  }
  
  /**
   * Reuses the extended text owned by r's file type and record number when one exists; otherwise
   * creates one. Creation returns silently when the system does not support extended texts. The
   * owner fields are set again after creation even though the create hook already set them.
   */
  public void extendedTextSetForObject(DBRecord r, String txt) throws DBException {
    
    List<ExtendedTextInfo> es = this.extendedTextList();
    ExtendedText t = null;
    
    for (ExtendedTextInfo e:es) {
      
      if (e.getOwnerFileType()==r.getFileType() &&
          e.getOwnerRecordNumber()==r.getRecordNumber()) {
        
        t = this.extendedTextGet(e.getRecordNumber());
        break;
      }
    }
    
    if (t==null) {
      t = this.extendedTextCreate(r);
      if (t == null) {
        return;
      }
      t.setOwnerFileType(r.getFileType());
      t.setOwnerRecordNumber(r.getRecordNumber());
    }

    t.setData(txt);
    this.storeRecord(t);       
  }
    
  public boolean extendedTextDeleteForObject(DBRecord r) throws DBException {
    ExtendedText t = this.extendedTextGetForObject(r);
    if (t!=null){
      this.extendedTextDelete(t.getRecordNumber());
      return true;
    }
    return false;
  }
  
  public ExtendedText extendedTextGetForObject(DBRecord r) throws DBException
  {
    // Returns null unless the system is Factor100 at controller level 33 or higher; otherwise the
    // whole extended-text list is scanned for r's file type and record number.
    if (!this.isFactor100() || this.systemContext.getClevel()<33) 
      return null;
    
    final int objrecnbr = r.getRecordNumber();
    final int filetype = r.getFileType();
    
    final ExtendedTextInfo found = this.extendedTextList().stream()
            .filter((e) -> (e.getOwnerFileType()==filetype && e.getOwnerRecordNumber()==objrecnbr))
            .findAny()
            .orElse(null);    
    if (found!=null)
      return this.extendedTextGet(found.getRecordNumber());
    return null;
  }
  
  public ExtendedText extendedTextCreate(DBRecord r) throws DBException {

    if (!this.systemContext.isFactor100() || this.systemContext.getClevel()<33) 
      return null;
    
    // The hook stamps the owner before the record is cached and announced. Nothing is requested
    // when the system check fails.
    ExtendedText result = (ExtendedText)this.requestRecord((short) 23,-1,null,(d) -> {
      ExtendedText t = (ExtendedText)d;
      t.setOwnerFileType(r.getFileType());
      t.setOwnerRecordNumber(r.getRecordNumber());
    });            
    return result;
  }
  
  
  public void extendedTextDelete(int recnbr) throws DBException { this.deleteRecord((short) 23, recnbr); }

  public ExtendedText extendedTextGet(int recnbr) throws DBException { return this.<ExtendedText>recordGet((short) 23, recnbr); }

  public ExtendedTextInfo extendedTextGetInfo(int recnbr) throws DBException { return this.<ExtendedTextInfo>inforecordGet((short) 23, recnbr, null); }

  public List<ExtendedTextInfo> extendedTextList() throws DBException { 
    // Gives an empty list on Pico systems or below controller level 33, so callers such as
    // extendedTextSetForObject then go on to create a new text.
    if (this.isPico() || this.systemContext.getClevel()<33)  
      return new ArrayList<>();
    return this.infoList((short) 23); 
  }

  public DbChangeManager getDbChangeManager() {
    return this.dbChangeMgr;
  }

}
