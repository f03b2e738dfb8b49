/*
 * Fills in the human-readable text of a DbEvent according to its numeric event type, mostly by
 * formatting the type's text template from EventType with values decoded from the event's own
 * fields. resolveEventData is the single entry point: it switches on the type, formats simple
 * cases inline and hands the rest to private helpers that each assert the type they expect, set
 * the text and return the same event. The event is changed in place, and types not listed keep
 * their existing text. The nested enum holds English strings that are localized when turned into
 * text.
 */
package com.melbezo.vaka.client.backend.services.event;

import com.melbezo.vaka.client.api.global.LoggingConstants;
import com.melbezo.vaka.client.backend.logger.VakaLogger;

import pico.comm.SystemContext;
import pico.comm.dap.SubAddress;
import pico.db.DBException;
import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;
import pico.io.DateTypeConverter;
import pico.types.DateTime;
import pico.types.DbEvent;
import pico.types.EventType;
import pico.types.Version;
import pico.utils.Bcd;
import pico.utils.FlagsHelper;
import pico.utils.PicoException;

public class EventResolver {

    private final SystemContext systemContext;
    @SuppressWarnings("unused")
    private final VakaLogger logger = new VakaLogger(this, LoggingConstants.Logging.EventService);

    /**
     * Each constant carries its English text; toString passes the constant's name and the constant
     * itself to Localizer.translate, so using a constant in string building yields the translated
     * form, while getNative gives the English.
     */
    @SuppressWarnings("unused")
    private static enum I18NStrings implements TranslationEnum
    {
        STR_ALERT_ACK_ALL("Acknowledge all alerts"),
        STR_ALERT_ACK_ALL_DOOR("Acknowledge all alerts at this door"),
        STR_ALERT_ACK_ALL_TYPE("Acknowledge all alerts of this type"),
        STR_ALERT_ACK_CANCEL("Cancel"),
        STR_ALERT_ACK_DESCRIPTION("Acknowledges alerts..."),
        STR_ALERT_ACK_OPTION("Acknowledge"),
        STR_ALERT_ACK_TEXT("<html><b>%s</b><br><br>Time: %s<br>Door: %s<br>"),
        STR_ALERT_ACK_THIS_ONLY("<html><b>Do acknowledge this alert only</b>"),
        STR_ALERT_ACK_TITLE("Acknowledge Alert Event"),
        STR_ALERT_ACK_UNKNOWN_EVENT("Unknown event"),
        STR_ALERT_TEXT("<br>Time: %s<br>Door: %s<br><br>Click here to acknowledge this alert."),
        STR_ALERT_TITLE("Alert - %s"),
        STR_DOOR("door"), STR_DOMAIN("domain");

        private final String value;

        private I18NStrings(String value) {
            this.value = value;
        }

        @Override
        public String getNative() {
            return value;
        }

        @Override
        public String toString() {
            return Localizer.translate(name(), this);
        }
    }

    public EventResolver(SystemContext systemContext) {
        this.systemContext = systemContext;
    }

    /**
     * Always returns true; exceptions thrown while reading the event or formatting its text reach
     * the caller instead.
     */
    public boolean resolveEventData(DbEvent event) throws PicoException {
        switch (event.getEventType()) {
            case 20:
                // The template gets two values: the token's text and its token type's text.
                event.setText(String.format(new EventType().getText(20),
                        event.getToken().toString(),
                        event.getToken().getTokenType().toString()));
                break;

            case 35:
                String site = "?";
                event.setText(String.format(new EventType().getText(35), site));
                break;

            case 38:
                DbEvent ackedEvent = null;
                if (ackedEvent == null) {
                    event.setText(String.format(new EventType().getText(38),
                            I18NStrings.STR_ALERT_ACK_UNKNOWN_EVENT.toString().concat(" (").concat(Long.toString(event.getDataPart1())).concat(")")));
                } else {
                    String ackedEventAsText = String.format("%s %s @ %s",
                            ackedEvent.getLocalTime().toString(),
                            ackedEvent.hasText()
                                    ? ackedEvent.getText()
                                    : EventType.getText(ackedEvent.getEventType(), 1),
                            getFullSourceName(ackedEvent));

                    event.setText(String.format(new EventType().getText(38), ackedEventAsText));
                }
                break;

            case 43: {
                // The local time offset is multiplied by 3600 before being added to the data
                // value; e.g. an offset of 2 adds 7200 before conversion, and only the short time
                // string is shown.
                DateTime dt = DateTypeConverter.systemTimeToDateTime(event.getDataPart1() + event.getLocalTimeOffset() * 3600);
                event.setText(String.format(new EventType().getText(43), dt.toShortTimeString()));
                break;
            }

            case 48: {
                // Same conversion as the case above, with this type's template.
                DateTime dt = DateTypeConverter.systemTimeToDateTime(event.getDataPart1() + event.getLocalTimeOffset() * 3600);
                event.setText(String.format(new EventType().getText(48), dt.toShortTimeString()));
                break;
            }

            case 54:
            case 56:
            case 57:
            case 85:
                // These four types share one template shape with a single zone name value, which
                // the helper fills with "?".
                resolveEventAlarmZoneContexted(event);
                break;

            case 58:
                resolveEventSystemTimeChange(event);
                break;

            case 66:
                resolveEventDoorControllerStarted(event);
                break;

            case 67:
            case 68:
                String src = "?";
                // If reading the user name throws, the source stays "?" and the event still gets
                // its text.
                try {
                    src = event.getUserName();
                } catch (Exception ee) {
                }

                if (event.getEventType() == 67) {
                    // Both types go to the same helper, which picks the template by the event's
                    // own type.
                    event.setText(resolveControllerDCIP_CommStartStop(event, src));
                } else if (event.getEventType() == 68) {
                    event.setText(resolveControllerDCIP_CommStartStop(event, src));
                }

                break;

            case 70:
                resolveEventDoorTerminalStarted(event);
                break;

            case 71:
            case 72:
                String entryPhone = "?";
                if (event.getEventType() == 71) {
                    event.setText(String.format(new EventType().getText(71), entryPhone));
                } else if (event.getEventType() == 72) {
                    event.setText(String.format(new EventType().getText(72), entryPhone));
                }
                break;

            case 74:
                resolveEventTamperEvent(event);
                break;

            case 78:
            case 79:
            case 80:
            case 81:
                resolveEventPostalIR(event);
                break;

            case 82:
                resolveEventEntryPhoneIncomingCall(event);
                break;

            case 83:
                resolveEventEntryPhoneCallResult(event);
                break;

            case 87:
                resolveEventModuleReset(event);
                break;

            default:
                break;
        }
        return true;
    }

    private String getFullSourceName(DbEvent event) {
        String sourceAsText = event.getSourceName();
        // The sub-source is appended only when non-empty; e.g. "Main" and "Door 2" give "Main -
        // Door 2", while an empty sub-source leaves "Main".
        if (!event.getSubSourceName().isEmpty()) {
            sourceAsText = sourceAsText.concat(" - ").concat(event.getSubSourceName());
        }
        return sourceAsText;
    }

    private DbEvent resolveEventAlarmZoneContexted(DbEvent event) throws DBException {
        // Assertions like this one only run when enabled in the JVM, so the dispatch in
        // resolveEventData is what actually keeps the types matched.
        assert event.getEventType() == 54
                || event.getEventType() == 56
                || event.getEventType() == 85
                || event.getEventType() == 57;

        String zoneName = "?";
        event.setText(String.format(new EventType().getText(event.getEventType()), zoneName));
        return event;
    }

    private DbEvent resolveEventDoorControllerStarted(DbEvent event) {
        assert event.getEventType() == 66;

        // Bits 8 to 15 of the user field give the thread, with 0xFF shown as -1; e.g. user 0x1234
        // gives thread 0x12 = 18, and since its low byte 0x34 has bit 0x20 set the text becomes
        // "34:<operation>:t18", while a low byte of 0x14 has that bit clear and gives "14:0:t18".
        int thread = (event.getUser() & 0xff00) >> 8;
        if (thread == 0xFF) {
            thread = -1;
        }

        String cpuInformation;
        if (FlagsHelper.isFlagSet(event.getUser() & 0xff, 0x20)) {
            cpuInformation = String.format("%02x:%d:t%d", event.getUser() & 0xff, event.getOperationShow(), thread);
        } else {
            cpuInformation = String.format("%02x:0:t%d", event.getUser() & 0xff, thread);
        }


        // The data value is rendered as a Version and placed before the CPU text in the template.
        event.setText(String.format(new EventType().getText(event.getEventType()), new Version(event.getDataPart1()).toString(), cpuInformation));
        return event;
    }

    private DbEvent resolveEventDoorTerminalStarted(DbEvent event) {
        assert event.getEventType() == 70;

        // %02x prints the user field in hex with at least two digits, e.g. 5 becomes "05".
        String cpuInformation = String.format("%02x", event.getUser());

        event.setText(String.format(new EventType().getText(event.getEventType()), cpuInformation));
        return event;
    }

    private DbEvent resolveEventEntryPhoneCallResult(DbEvent event) {
        assert event.getEventType() == 83;

        // The operation value selects a call-result text from EventType.EntryPhoneCallResult,
        // which then fills the type's template.
        event.setText(String.format(new EventType().getText(event.getEventType()),
                new EventType.EntryPhoneCallResult().getText(event.getOperationShow())));

        return event;
    }

    private DbEvent resolveEventEntryPhoneIncomingCall(DbEvent event) {
        assert event.getEventType() == 82;
        // The event's data bytes are BCD-decoded into the number shown in the text.
        String phoneNum = Bcd.decode(event.getDataPart(), (byte) 15);

        event.setText(String.format(new EventType().getText(event.getEventType()), phoneNum));
        return event;
    }

    private DbEvent resolveEventModuleReset(DbEvent event) {
        assert event.getEventType() == 87;

        // The sub-source address is shown by its SubAddress label.
        event.setText(String.format(new EventType().getText(event.getEventType()),
                SubAddress.getLabel(event.getSubSourceAddress())));

        return event;
    }

    private DbEvent resolveEventPostalIR(DbEvent event) {
        // The user field is passed straight to the template for all four types, and this helper
        // asserts nothing about the type.
        event.setText(String.format(new EventType().getText(event.getEventType()), event.getUser()));
        return event;
    }

    private DbEvent resolveEventSystemTimeChange(DbEvent event) {
        assert event.getEventType() == 58;
        // The operation value is read as a signed 16-bit minute offset and multiplied by 60; e.g.
        // 65476 casts to -60, so 3600 is subtracted from the data value before conversion.
        short timeOffset = (short) event.getOperationShow();
        long newTime = event.getDataPart1() + (timeOffset * 60);
        DateTime dt = DateTypeConverter.systemTimeToDateTime(newTime);
        event.setText(String.format(new EventType().getText(58), dt.toString()));
        return event;
    }

    private DbEvent resolveEventTamperEvent(DbEvent event) {
        assert event.getEventType() == 74;

        // Unlike the other helpers, the text is the tamper cause looked up from the user field
        // alone, without the event type's template.
        event.setText(new EventType.TamperCause().getText(event.getUser()));
        return event;
    }

    private String resolveControllerDCIP_CommStartStop(DbEvent event, String userName) {
        assert (event.getEventType() == 67
                 || event.getEventType() == 68);

        String tmpSubSource;
        // The chosen word is translated, then lower-cased before it goes into the template along
        // with the user name.
        int subSourceDevCode = event.getSubSourceAddress();

        // Sub address 6 is the door, anything else is reported as the domain
        if (subSourceDevCode != 6) {
            tmpSubSource = I18NStrings.STR_DOMAIN.toString();
        } else {
            tmpSubSource = I18NStrings.STR_DOOR.toString();
        }

        // Uses EventType.getTextFmt rather than getText, unlike the other cases.
        return String.format(EventType.getTextFmt(event.getEventType()),
                tmpSubSource.toLowerCase(),
                userName);
    }
}
