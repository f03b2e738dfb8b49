/*
 * Turns a database record message into the matching record object. The class is chosen by the
 * message's file type, and the object is built from the raw record data and the session's system
 * context. Only person records also take the chained index and the security token settings from
 * the session's system services. File types without a case yield null instead of an exception.
 */
package pico.services;

import java.io.IOException;

import pico.comm.SystemContext;
import pico.comm.dap.messages.DBRecordMessage;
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

public class DBRecordFactory {

    /**
     * For example, file type 5 builds a Zone, while types 10, 15, 17, 20 and 24, any negative
     * value and anything above 27 fall to the default and return null, so callers must check the
     * result.
     */
    public static DBRecord createRecord(Session s, DBRecordMessage m) throws IOException {
        SystemContext c = s.getSystemContext();
        // the case labels are the database file type numbers
        switch (m.fileType) {
            case 0:
                return new Door(c, m.getRecordData());
            case 1:
                // Person records are the only ones that need the chained index and the token
                // settings, and the settings are fetched from the session on each call.
                return new DbPerson(c, m.chainedindex, m.getRecordData(),
                        s.getSystemServices().getSecurityTokenSettings());
            case 2:
                return new DbTimeSchedule(c, m.getRecordData());
            case 3:
                return new Domain(c, m.getRecordData());
            case 4:
                return new DbAccessGroup(c, m.getRecordData());
            case 5:
                return new Zone(c, m.getRecordData());
            case 6:
                return new DbCalendar(c, m.getRecordData());
            case 7:
                return new DbUser(c, m.getRecordData());
            case 8:
                return new Registration(c, m.getRecordData());
            case 9:
                return new ReservationObject(c, m.getRecordData());
            case 11:
                return new DbModule(c, m.getRecordData());
            case 12:
                return new DbOrganisationGroup(c, m.getRecordData());
            case 13:
                return new EntryPhone(c, m.getRecordData());
            case 14:
                return new ReservationNode(c, m.getRecordData());
            case 16:
                return new SystemConfig(c, m.getRecordData());
            case 18:
                return new OrganisationUnit(c, m.getRecordData());
            case 19:
                return new ClusterController(c, m.getRecordData());
            case 21:
                return new Reservation(c, m.getRecordData());
            case 22:
                return new MessageTemplate(c, m.getRecordData());
            case 23:
                return new ExtendedText(c, m.getRecordData());
            case 25:
                return new DbLocation(c, m.getRecordData());
            case 26:
                return new DbInformationTerminal(c, m.getRecordData());
            case 27:
                return new DbUriFile(c, m.getRecordData());
            // Returns null rather than throwing, so an unmapped file type reaches the caller
            // silently.
            default:
                return null;
        }
    }
}
