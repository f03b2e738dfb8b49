/*
 * Stand-in for the door controller device, which these machines lack: a plain development and
 * test controller, not the real device. It speaks DAP over TCP on 127.0.0.1 as a Factor100
 * system at cLevel 35, with cluster controller 0 as its endpoint and one door controller (DCU 0,
 * with terminal A) behind it. It keeps the database records, checks logins against the stored
 * users, keeps a clock and an event log, and receives uploads.
 */
package stubs.controller;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import pico.comm.SystemContext;
import pico.db.ClusterController;
import pico.db.DBRecord;
import pico.db.DbAccessGroup;
import pico.db.DbCalendar;
import pico.db.DbInformationTerminal;
import pico.db.DbLocation;
import pico.db.DbModule;
import pico.db.DbOrganisationGroup;
import pico.db.DbPerson;
import pico.db.DbTimeSchedule;
import pico.db.DbUriFile;
import pico.db.DbUser;
import pico.db.Domain;
import pico.db.Door;
import pico.db.EntryPhone;
import pico.db.ExtendedText;
import pico.db.MessageTemplate;
import pico.db.OrganisationUnit;
import pico.db.Registration;
import pico.db.Reservation;
import pico.db.ReservationNode;
import pico.db.ReservationObject;
import pico.db.SystemConfig;
import pico.db.Zone;
import pico.types.EventSystemFilter;
import pico.types.SecurityTokenSettings;
import pico.types.VFSDefines;
import pico.types.Version;
import pico.utils.MD5Hash;

public class ControllerStandIn {

    static final int CCU = 0x8000;
    static final int DCU = 0x0000;
    static final int CLEVEL = 35;
    static final long ACS_EPOCH_MILLIS = 946684800000L; // 2000-01-01 00:00 UTC
    static final byte[] DCU_SERIAL = {0, 0x1C, 0x2A, 0, 0, 1};
    static final byte[] TERMINAL_SERIAL = {0, 0x1C, 0x2A, 0, 0, 2};
    static final byte[] CCU_SERIAL = {0, 0x1C, 0x2A, 0, 0, 3};

    final SystemContext context = new SystemContext((short) 3, 1, CLEVEL);
    private final ServerSocket server;
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private volatile boolean running;

    // database: file type -> record number -> record bytes
    final Map<Integer, TreeMap<Integer, byte[]>> records = new HashMap<>();
    // locks: "type/recno" -> link
    final Map<String, Link> locks = new HashMap<>();
    // clock
    long clockOffsetMillis;
    int tzOffset;
    int tzId;
    // event log
    final List<byte[]> events = new ArrayList<>();
    long nextSequenceId = 1;
    // uploads: "address/sub/filetype" -> bytes, committed firmware: "address/sub" -> version
    final Map<String, byte[]> storage = new HashMap<>();
    final Map<String, Long> firmware = new HashMap<>();

    public ControllerStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void start() {
        running = true;
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Link l = new Link(server.accept());
                    links.add(l);
                    l.start();
                } catch (IOException ex) {
                    // closed by stop()
                }
            }
        }, "stand-in accept");
        t.start();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ex) {
            // already closed
        }
        for (Link l : links) {
            l.close();
        }
    }

    /** The bytes last uploaded to the node (controller address, raw sub-address) as the file type, or null. */
    public synchronized byte[] getUpload(int address, int sub, int fileType) {
        return storage.get(address + "/" + sub + "/" + fileType);
    }

    public static void main(String[] args) throws IOException {
        ControllerStandIn s = new ControllerStandIn(Integer.parseInt(args[0]));
        s.start();
        System.out.println("Door controller stand-in listening on 127.0.0.1:" + s.getPort());
    }

    // ---------------------------------------------------------------- clock and events

    synchronized long acsTime() {
        return (System.currentTimeMillis() + clockOffsetMillis - ACS_EPOCH_MILLIS) / 1000;
    }

    /**
     * Logs an event, unless the stored global event filter disables its type, and sends it to
     * every link that enabled real-time sendout.
     */
    void logEvent(int type, int user, String originator) {
        byte[] e;
        synchronized (this) {
            byte[] config = table(16).get(0);
            try {
                if (config != null && listed(config)) {
                    SystemConfig c = (SystemConfig) parse(16, config);
                    if (new EventSystemFilter(c.getGlobalEventFilterHi(), c.getGlobalEventFilterLo())
                            .getEventTypeFilterMode(type) == EventSystemFilter.Mode.REGISTRATION_DISABLED) {
                        return;
                    }
                }
            } catch (IOException ex) {
                // an unreadable record disables nothing
            }
            ByteBuffer b = ByteBuffer.allocate(113);
            b.putLong(nextSequenceId++).putInt((int) acsTime()).putShort((short) (tzOffset / 3600));
            b.putShort((short) CCU).put((byte) 0).put((byte) 0xFF).put((byte) type).put((byte) 0);
            b.putInt(0).putInt(user << 15).putShort((short) 0).putShort((short) 0);
            b.put(fixed("Stand-in controller", 41)).put(fixed(originator, 32));
            e = b.array();
            events.add(e);
        }
        for (Link l : links) {
            if (l.realTimeOwner >= 0) {
                byte[] rt = e.clone();
                rt[112] = 1;
                l.send(l.frame(96, 50, l.realTimeOwner, 1, CCU, l.clientAddress, rt));
            }
        }
    }

    /** Keeps the zone id and offset in the domain's stored record, where a new session reads them. */
    synchronized void storeTimezone(int domain) throws IOException {
        byte[] r = table(3).get(domain);
        if (r != null && listed(r)) {
            Domain d = (Domain) parse(3, r);
            d.setTimezone(tzOffset);
            d.setTimezoneId(tzId);
            table(3).put(domain, bytes(d));
        }
    }

    // ---------------------------------------------------------------- database

    synchronized TreeMap<Integer, byte[]> table(int type) {
        return records.computeIfAbsent(type, k -> new TreeMap<>());
    }

    static boolean listed(byte[] r) {
        return r[12] == 0 && r[13] == 0;
    }

    static int mainRecord(byte[] r) {
        return r[14] != 0 ? -1 : ByteBuffer.wrap(r, 16, 4).getInt();
    }

    /** The next record in a person's chain: main record, then its sub-items, then -1. */
    synchronized int chainedIndex(int type, int recno) {
        byte[] r = table(type).get(recno);
        if (type != 1 || r == null) {
            return -1;
        }
        int main = r[14] != 0 ? recno : mainRecord(r);
        int from = r[14] != 0 ? Integer.MIN_VALUE : recno;
        for (Map.Entry<Integer, byte[]> e : table(1).entrySet()) {
            if (e.getKey() > from && e.getValue()[14] == 0 && mainRecord(e.getValue()) == main) {
                return e.getKey();
            }
        }
        return -1;
    }

    /** The project's record class of each file type, as DBRecordFactory maps them. */
    static final Map<Integer, Class<?>> RECORD_CLASSES = new HashMap<>();

    static {
        Class<?>[] classes = {Door.class, DbPerson.class, DbTimeSchedule.class, Domain.class,
            DbAccessGroup.class, Zone.class, DbCalendar.class, DbUser.class, Registration.class,
            ReservationObject.class, null, DbModule.class, DbOrganisationGroup.class, EntryPhone.class,
            ReservationNode.class, null, SystemConfig.class, null, OrganisationUnit.class,
            ClusterController.class, null, Reservation.class, MessageTemplate.class, ExtendedText.class,
            null, DbLocation.class, DbInformationTerminal.class, DbUriFile.class};
        for (int i = 0; i < classes.length; i++) {
            if (classes[i] != null) {
                RECORD_CLASSES.put(i, classes[i]);
            }
        }
    }

    /** The stored bytes read by the project's own record class; null bytes give a new record. */
    DBRecord parse(int type, byte[] bytes) throws IOException {
        if (type == 1) {
            return bytes == null ? new DbPerson(context, new SecurityTokenSettings())
                    : new DbPerson(context, -1, ByteBuffer.wrap(bytes), new SecurityTokenSettings());
        }
        Class<?> c = RECORD_CLASSES.get(type);
        if (c == null) {
            throw new IOException("no record class for file type " + type);
        }
        try {
            return (DBRecord) (bytes == null ? c.getConstructor(SystemContext.class).newInstance(context)
                    : c.getConstructor(SystemContext.class, ByteBuffer.class).newInstance(context, ByteBuffer.wrap(bytes)));
        } catch (ReflectiveOperationException ex) {
            throw new IOException(ex.getCause() != null ? ex.getCause() : ex);
        }
    }

    /** A new record of the type with its default body, as the project's own classes write it. */
    byte[] newRecord(int type, int recno) throws IOException {
        DBRecord r = parse(type, null);
        if (r instanceof Door) {
            ((Door) r).init(recno);
        }
        r.setRecordNumber(recno);
        r.setIsMainItem(true);
        r.setMainItemRecordNumber(-1);
        return bytes(r);
    }

    /** The record's bytes as its own class writes them. */
    static byte[] bytes(DBRecord r) {
        ByteBuffer b = ByteBuffer.allocate(65535);
        r.writeObject(b);
        return Arrays.copyOf(b.array(), b.position());
    }

    /** The user record whose login name and password give the digest, or null. */
    synchronized DbUser findUser(byte[] seed, byte[] digest) throws IOException {
        TreeMap<Integer, byte[]> users = table(7);
        for (byte[] r : users.values()) {
            if (listed(r)) {
                DbUser u = (DbUser) parse(7, r);
                if (Arrays.equals(digest(seed, u.getLoginName(), u.getPassword()), digest)) {
                    return u;
                }
            }
        }
        if (users.values().stream().noneMatch(ControllerStandIn::listed)
                && Arrays.equals(digest(seed, "admin", "password"), digest)) {
            DbUser admin = new DbUser(context);
            admin.setLoginName("admin");
            return admin;
        }
        return null;
    }

    static byte[] digest(byte[] seed, String name, String password) {
        byte[] n = name.getBytes(StandardCharsets.ISO_8859_1);
        byte[] p = password.getBytes(StandardCharsets.ISO_8859_1);
        ByteBuffer b = ByteBuffer.allocate(seed.length + n.length + p.length);
        return MD5Hash.calculateMd5(b.put(seed).put(n).put(p).array());
    }

    static byte[] fixed(String s, int n) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.ISO_8859_1), n);
    }

    // ---------------------------------------------------------------- one client connection

    class Link extends Thread {
        private final Socket socket;
        private OutputStream out;
        volatile int realTimeOwner = -1;
        volatile int hardwareOwner = -1;
        int clientAddress = CCU;
        private byte[] seed;
        private String userName;
        private boolean open = true;
        // upload in progress: key and bytes
        private String uploadKey;
        private byte[] upload;

        Link(Socket s) {
            socket = s;
            setDaemon(true);
        }

        @Override
        public void run() {
            try (Socket s = socket) {
                out = s.getOutputStream();
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] hello = new byte[5];
                in.readFully(hello);
                send(frame(64, 32, 0, 0, CCU, CCU, new byte[]{0, 1, 1, (byte) CLEVEL}, false));
                Thread pinger = new Thread(this::ping, "stand-in ping");
                pinger.setDaemon(true);
                pinger.start();
                while (open) {
                    byte[] header = new byte[48];
                    in.readFully(header);
                    ByteBuffer h = ByteBuffer.wrap(header);
                    int size = h.getShort(2) & 0xFFFF;
                    byte[] payload = new byte[size - 48];
                    in.readFully(payload);
                    handle(h.getShort(4) & 0xFFFF, h.getShort(6) & 0xFFFF, header[44], header[45],
                            header[46] & 0xFF, ByteBuffer.wrap(payload));
                }
            } catch (IOException ex) {
                // the client went away
            } finally {
                close();
            }
        }

        private void ping() {
            while (open) {
                try {
                    Thread.sleep(100);
                    send(frame(64, 33, 0, 0, CCU, clientAddress, new byte[0], false));
                    Thread.sleep(2900);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }

        void close() {
            open = false;
            links.remove(this);
            synchronized (ControllerStandIn.this) {
                locks.values().removeIf(l -> l == this);
            }
            try {
                socket.close();
            } catch (IOException ex) {
                // already closed
            }
        }

        synchronized void send(byte[] frame) {
            try {
                out.write(frame);
                out.flush();
            } catch (IOException ex) {
                open = false;
            }
        }

        byte[] frame(int cls, int type, int owner, int items, int src, int dest, byte[] payload) {
            return frame(cls, type, owner, items, src, dest, payload, true);
        }

        byte[] frame(int cls, int type, int owner, int items, int src, int dest, byte[] payload, boolean md5) {
            ByteBuffer b = ByteBuffer.allocate(48 + payload.length);
            b.put((byte) 1).put((byte) 1).putShort((short) (48 + payload.length));
            b.putShort((short) src).putShort((short) dest).put((byte) 0).put((byte) 1).put((byte) 0).put((byte) 0);
            b.position(44);
            b.put((byte) cls).put((byte) type).put((byte) owner).put((byte) items).put(payload);
            if (md5) {
                b.position(28);
                b.put(MD5Hash.calculateMd5(Arrays.copyOfRange(b.array(), 44, b.capacity())));
            }
            return b.array();
        }

        private int owner;
        private int replySource;

        private void reply(int cls, int type, byte[] payload) {
            send(frame(cls, type, owner, 0, replySource, clientAddress, payload));
        }

        private void result(int r) {
            reply(64, 44, new byte[]{(byte) r, 0});
        }

        void handle(int src, int dest, int cls, int type, int owner, ByteBuffer p) throws IOException {
            this.owner = owner;
            this.clientAddress = src;
            this.replySource = (dest & 0xFF) != 0xFF ? dest : CCU;
            switch (cls * 256 + type) {
                case 64 * 256 + 45: // CloseCom
                    open = false;
                    break;
                case 64 * 256 + 38: // LoginRequest
                    seed = new byte[16];
                    new SecureRandom().nextBytes(seed);
                    reply(64, 39, seed);
                    break;
                case 64 * 256 + 40: // LoginCredentials
                    login(p);
                    break;
                case 64 * 256 + 43: // Logout
                    result(0);
                    if (userName != null) {
                        logEvent(61, 0, userName);
                        userName = null;
                    }
                    break;
                case 64 * 256 + 34: // RequestControllerList, answered as the domain 0 master
                    send(frame(64, 35, owner, 0, 0x00FF, clientAddress, controllerList()));
                    break;
                case 64 * 256 + 46: // RequestDiagnostics
                    reply(64, 47, diagnostics());
                    break;
                case 64 * 256 + 48: // RequestDeviceNodeList
                    if (dest == DCU) {
                        reply(64, 49, new byte[]{0, 0x41});
                    }
                    break;
                case 64 * 256 + 50: // RequestDeviceNodeInfo
                    byte[] info = deviceNodeInfo(dest, p.get() & 0xFF);
                    if (info != null) {
                        reply(64, 51, info);
                    }
                    break;
                case 64 * 256 + 54: // RequestNewDevices
                    if (hardwareOwner >= 0) {
                        send(frame(96, 49, hardwareOwner, 0, CCU, clientAddress, deviceDetected()));
                        detectTerminal();
                    }
                    break;
                case 96 * 256 + 40: // EnableHardwareEvents
                    hardwareOwner = owner;
                    send(frame(64, 35, owner, 0, 0x00FF, clientAddress, controllerList()));
                    break;
                case 96 * 256 + 41: // DisableHardwareEvents
                    hardwareOwner = -1;
                    break;
                case 66 * 256 + 33: // DBRequestList
                    list(p.get() & 0xFF);
                    break;
                case 66 * 256 + 35: // DBRequestRecord
                case 66 * 256 + 39: // DBRequestLockedRecord
                    get(p.getInt(), p.get() & 0xFF, type == 39);
                    break;
                case 66 * 256 + 36: // DBRecord
                    store(p);
                    break;
                case 66 * 256 + 37: // DBRequestNewRecord
                    create(p.getInt(), p.get() & 0xFF);
                    break;
                case 66 * 256 + 38: // DBDeleteRecord
                    delete(p.getInt(), p.get() & 0xFF);
                    break;
                case 66 * 256 + 40: // DBRequestUnlockRecord
                    int recno = p.getInt();
                    synchronized (ControllerStandIn.this) {
                        locks.remove((p.get() & 0xFF) + "/" + recno, this);
                    }
                    break;
                case 96 * 256 + 57: // RequestNofItemsInDb
                    int t = p.get() & 0xFF;
                    synchronized (ControllerStandIn.this) {
                        long n = table(t).values().stream().filter(ControllerStandIn::listed).count();
                        reply(96, 58, ByteBuffer.allocate(5).put((byte) t).putInt((int) n).array());
                    }
                    break;
                case 96 * 256 + 33: // EnableRtEventSendout
                    realTimeOwner = owner;
                    break;
                case 96 * 256 + 34: // DisableRtEventSendout
                    realTimeOwner = -1;
                    break;
                case 96 * 256 + 35: // RequestEvents
                    requestEvents(p);
                    break;
                case 97 * 256 + 32: // RequestSystemTime
                    synchronized (ControllerStandIn.this) {
                        reply(97, 34, ByteBuffer.allocate(12).putInt((int) acsTime()).putInt(tzOffset).putInt(0).array());
                    }
                    break;
                case 97 * 256 + 33: // SetSystemTime
                    synchronized (ControllerStandIn.this) {
                        long time = p.getInt() & 0xFFFFFFFFL;
                        clockOffsetMillis = ACS_EPOCH_MILLIS + time * 1000 - System.currentTimeMillis();
                        tzOffset = p.getInt();
                        tzId = p.getInt();
                        storeTimezone(0);
                    }
                    logEvent(58, 0, userName == null ? "" : userName);
                    break;
                case 97 * 256 + 65: // SetTimezone
                    synchronized (ControllerStandIn.this) {
                        tzOffset = p.getInt();
                        tzId = p.getInt();
                        storeTimezone(p.get() & 0xFF);
                    }
                    break;
                case 97 * 256 + 35: // StartFileUpload
                    startUpload(dest, p);
                    break;
                case 97 * 256 + 37: // FileBlock
                    fileBlock(p);
                    break;
                case 97 * 256 + 42: // RequestStorageMetaData
                    int st = p.get() & 0xFF;
                    byte[] image = storage.get(key(dest, 6, st));
                    ByteBuffer m = ByteBuffer.allocate(25).put((byte) st);
                    if (image != null) {
                        m.put(image, 0, Math.min(24, image.length));
                    }
                    reply(97, 43, m.array());
                    break;
                case 97 * 256 + 44: // RequestStorageBlock
                    storageBlock(dest, p.getInt(), p.getInt(), p.get() & 0xFF);
                    break;
                case 97 * 256 + 39: // CommitFirmwareImage
                    commit(dest, p);
                    break;
                default:
                    // Ping and what no public job sends: no answer
            }
        }

        private void login(ByteBuffer p) throws IOException {
            byte[] digest = new byte[16];
            p.get(digest);
            DbUser u = seed == null ? null : findUser(seed, digest);
            seed = null;
            if (u != null) {
                userName = u.getLoginName();
                reply(64, 41, new byte[16]);
                logEvent(59, Math.max(u.getRecordNumber(), 0), userName);
            } else {
                reply(64, 42, new byte[0]);
                logEvent(60, 0, "");
            }
        }

        private void list(int type) throws IOException {
            List<byte[]> items = new ArrayList<>();
            synchronized (ControllerStandIn.this) {
                for (byte[] r : table(type).values()) {
                    if (listed(r)) {
                        ByteBuffer b = ByteBuffer.allocate(65535);
                        parse(type, r).convertToInfoRecord().writeObject(b);
                        items.add(Arrays.copyOf(b.array(), b.position()));
                    }
                }
            }
            int i = 0;
            do {
                ByteBuffer b = ByteBuffer.allocate(60000);
                b.put((byte) type);
                int n = 0;
                while (i < items.size() && n < 255 && b.remaining() > items.get(i).length + 4) {
                    b.put(items.get(i++));
                    n++;
                }
                if (i == items.size() && n > 0) {
                    b.putInt(-1);
                }
                send(frame(66, 34, owner, n, replySource, clientAddress, Arrays.copyOf(b.array(), b.position())));
            } while (i < items.size());
        }

        private void sendRecord(int type, int recno, byte[] r) {
            ByteBuffer b = ByteBuffer.allocate(6 + r.length);
            b.put((byte) type).put((byte) 0).putInt(chainedIndex(type, recno)).put(r);
            reply(66, 36, b.array());
        }

        private void get(int recno, int type, boolean lock) {
            synchronized (ControllerStandIn.this) {
                byte[] r = table(type).get(recno);
                Link holder = locks.get(type + "/" + recno);
                if (r == null || (lock && holder != null && holder != this)) {
                    result(1);
                    return;
                }
                if (lock) {
                    locks.put(type + "/" + recno, this);
                }
                sendRecord(type, recno, r);
            }
        }

        private void store(ByteBuffer p) {
            int type = p.get() & 0xFF;
            p.get();
            p.getInt();
            byte[] r = new byte[p.remaining()];
            p.get(r);
            synchronized (ControllerStandIn.this) {
                try {
                    parse(type, r);
                } catch (IOException | RuntimeException ex) {
                    result(1);
                    return;
                }
                int recno = ByteBuffer.wrap(r).getInt(8);
                table(type).put(recno, r);
                locks.remove(type + "/" + recno);
            }
            result(0);
        }

        private void create(int recno, int type) throws IOException {
            synchronized (ControllerStandIn.this) {
                TreeMap<Integer, byte[]> t = table(type);
                if (recno < 0) {
                    recno = 0;
                    while (t.containsKey(recno)) {
                        recno++;
                    }
                } else if (t.containsKey(recno) && listed(t.get(recno))) {
                    result(1);
                    return;
                }
                byte[] r = newRecord(type, recno);
                sendRecord(type, recno, r);
                byte[] reserved = r.clone();
                reserved[13] = 1;
                t.put(recno, reserved);
            }
        }

        private void delete(int recno, int type) {
            synchronized (ControllerStandIn.this) {
                if (table(type).remove(recno) == null) {
                    result(1);
                    return;
                }
                locks.remove(type + "/" + recno);
            }
            result(0);
        }

        private void requestEvents(ByteBuffer p) {
            long start = p.getInt() & 0xFFFFFFFFL;
            p.getInt();
            p.getShort();
            long fromSequence = p.getLong();
            List<byte[]> found = new ArrayList<>();
            synchronized (ControllerStandIn.this) {
                for (byte[] e : events) {
                    ByteBuffer b = ByteBuffer.wrap(e);
                    if (b.getLong(0) >= fromSequence && (b.getInt(8) & 0xFFFFFFFFL) >= start) {
                        found.add(e);
                    }
                }
            }
            for (int i = 0; i < found.size(); i += 255) {
                List<byte[]> part = found.subList(i, Math.min(found.size(), i + 255));
                ByteBuffer b = ByteBuffer.allocate(part.size() * 113);
                part.forEach(b::put);
                send(frame(96, 50, owner, part.size(), CCU, clientAddress, b.array()));
            }
            result(0);
        }

        // ------------------------------------------------------------ hardware

        private byte[] controllerList() {
            byte[] b = new byte[14];
            b[0] = 1;
            b[7] = 1;
            return b;
        }

        private byte[] diagnostics() {
            ByteBuffer b = ByteBuffer.allocate(52);
            b.putInt(5000).putInt(1).putInt(12000).putInt(0).putInt(0);
            b.put(new byte[]{0, 0x1C, 0x2A, 0, 0, 3}).put((byte) 1).put((byte) 0);
            b.putInt(0x7F000001).putInt(0).putInt(0xFF000000).putInt(0).putInt(0);
            b.putShort((short) 0).put((byte) 0).put((byte) 0);
            return b.array();
        }

        private byte[] deviceNodeInfo(int address, int sub) {
            byte[] serial;
            byte[] caps = new byte[8];
            String typeName;
            if (address == CCU && (sub == 0xFF || sub == 6)) {
                serial = CCU_SERIAL;
                typeName = "CCU";
            } else if (address == DCU && sub == 6) {
                serial = DCU_SERIAL;
                caps[0] = 1;
                caps[1] = 0x1D;
                typeName = "DCU";
            } else if (address == DCU && sub == 0) {
                serial = TERMINAL_SERIAL;
                typeName = "TRM";
            } else {
                return null;
            }
            ByteBuffer b = ByteBuffer.allocate(32);
            b.put((byte) sub).put((byte) CLEVEL).put(caps);
            b.putInt((int) (long) firmware.getOrDefault(key(address, sub, 0), 5000L)).putInt(1);
            b.put(fixed(typeName, 4)).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 1).put(serial);
            return b.array();
        }

        private byte[] deviceDetected() {
            ByteBuffer b = ByteBuffer.allocate(54);
            byte[] caps = new byte[8];
            caps[0] = 1;
            caps[1] = 0x1D;
            b.putShort((short) DCU).put((byte) 6).put((byte) CLEVEL).put(caps).put(DCU_SERIAL);
            b.putInt(5000).putInt(1).put(fixed("DCU", 4)).put(new byte[4]);
            b.putInt(0x7F000001).putInt(0xFF000000).putInt(0).putInt(0).putInt(0);
            return b.array();
        }

        // ------------------------------------------------------------ uploads

        private String key(int address, int sub, int fileType) {
            return address + "/" + sub + "/" + fileType;
        }

        private void startUpload(int dest, ByteBuffer p) {
            int sub = p.get() & 0xFF;
            int fileType = p.get() & 0xFF;
            upload = new byte[p.getInt()];
            uploadKey = key(dest, sub, fileType);
            nextBlock(sub, fileType, 0);
        }

        private void nextBlock(int sub, int fileType, int offset) {
            if (offset >= upload.length) {
                synchronized (ControllerStandIn.this) {
                    storage.put(uploadKey, upload);
                }
                reply(97, 41, new byte[]{(byte) sub, 0});
                return;
            }
            int size = Math.min(4096, upload.length - offset);
            reply(97, 36, ByteBuffer.allocate(10).put((byte) sub).put((byte) fileType).putInt(offset).putInt(size).array());
        }

        private void fileBlock(ByteBuffer p) {
            int sub = p.get() & 0xFF;
            int fileType = p.get() & 0xFF;
            int offset = p.getInt();
            int size = p.getInt();
            p.get(upload, offset, size);
            nextBlock(sub, fileType, offset + size);
        }

        private void storageBlock(int dest, int start, int len, int st) {
            byte[] image = storage.getOrDefault(key(dest, 6, st), new byte[0]);
            len = Math.max(0, Math.min(Math.min(len, 700), image.length - start));
            ByteBuffer b = ByteBuffer.allocate(709).putInt(start).putInt(len).put((byte) st);
            b.put(image, start, len);
            reply(97, 45, b.array());
        }

        /**
         * Reports terminal A behind the DCU, after a ControllerList that puts the DCU online, as the
         * client takes a detected terminal only under an online DCU.
         */
        private void detectTerminal() {
            send(frame(64, 35, hardwareOwner, 0, 0x00FF, clientAddress, controllerList()));
            ByteBuffer b = ByteBuffer.wrap(deviceDetected());
            b.put(2, (byte) 0).put(4, new byte[8]).put(12, TERMINAL_SERIAL).put(26, fixed("TRM", 4));
            send(frame(96, 49, hardwareOwner, 0, CCU, clientAddress, b.array()));
        }

        /**
         * Commits the firmware image the message names: a terminal's firmware upload (no name), or
         * a file such as "/1/fw-image.bin" in a controller storage.
         */
        private void commit(int dest, ByteBuffer p) {
            int sub = p.get() & 0xFF;
            p.get();
            StringBuilder name = new StringBuilder();
            for (byte c; p.hasRemaining() && (c = p.get()) != 0; ) {
                name.append((char) (c & 0xFF));
            }
            synchronized (ControllerStandIn.this) {
                byte[] image = storage.get(key(dest, sub, 0));
                if (image == null) {
                    image = storage.get(key(dest, sub, 0x10));
                }
                java.util.regex.Matcher path = java.util.regex.Pattern.compile("/(\\d+)/(.+)").matcher(name);
                if (path.matches()) {
                    image = storedFile(storage.get(key(dest, sub, Integer.parseInt(path.group(1)))), path.group(2));
                }
                if (image != null) {
                    firmware.put(key(dest, sub, 0), version(image));
                }
            }
        }
    }

    /** A file of a stored controller storage (pico.vfs layout), or null. */
    static byte[] storedFile(byte[] storage, String name) {
        if (storage == null) {
            return null;
        }
        try {
            VFSDefines.FileStorageDescriptor d = new VFSDefines.FileStorageDescriptor();
            d.readObject(ByteBuffer.wrap(storage));
            for (VFSDefines.FileDescriptor f : d.getFileDescriptors()) {
                if (f.getFilename().equals(name)) {
                    return Arrays.copyOfRange(storage, (int) f.getStartPos(), (int) (f.getStartPos() + f.getLength()));
                }
            }
        } catch (IOException | RuntimeException ex) {
            // not a storage
        }
        return null;
    }

    /**
     * The version that a firmware image names at its start, as "version=3.40.12", counted as
     * pico.types.Version counts it (3400012); 0 when it names none.
     */
    static long version(byte[] image) {
        String text = new String(image, 0, Math.min(image.length, 64), StandardCharsets.ISO_8859_1);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^version=(\\d+(\\.\\d+){0,2})").matcher(text);
        return m.find() ? Version.parse(m.group(1)).getAsLong() : 0;
    }
}
