/*
 * Shows the call order the client API expects: build a connection, open it, log in for a session,
 * fetch the access-control service from the session, read its lists, then log out and close.
 */
import java.util.List;

import com.melbezo.vaka.client.api.connection.Connection;
import com.melbezo.vaka.client.api.connection.VakaConnectionCreator;
import com.melbezo.vaka.client.api.connection.session.Session;
import com.melbezo.vaka.client.api.data.DoorController;
import com.melbezo.vaka.client.api.data.PersonInfo;
import com.melbezo.vaka.client.api.services.AccessControlService;
import com.melbezo.vaka.client.api.services.Service;

/**
 * Connects to a controller, logs in as admin/password, prints the door controllers and persons it
 * reads, and logs out. Arguments: host port.
 */
public class ListDoorControllers {

    public static void main(String[] args) throws Exception {
        // A missing argument throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
        // NumberFormatException, before any connection exists.
        Connection connection = VakaConnectionCreator.createVakaConnection(args[0], Integer.parseInt(args[1]));
        connection.openTry(3);
        Session session = connection.getSession("admin", "password");
        // getService is looked up by service constant and cast, so a service of another type would
        // throw ClassCastException here.
        AccessControlService acs = (AccessControlService) session.getService(Service.AvailableServices.ACCESS_CONTROL);
        List<DoorController> doors = acs.getDoorControllerList();
        for (DoorController d : doors) {
            System.out.println("Door controller " + d.getId() + ": " + d.getName());
        }
        List<PersonInfo> persons = acs.getPersonInfoList();
        for (PersonInfo p : persons) {
            System.out.println("Person " + p.getId() + ": " + p.getName());
        }
        session.logout();
        connection.close();
    }
}
