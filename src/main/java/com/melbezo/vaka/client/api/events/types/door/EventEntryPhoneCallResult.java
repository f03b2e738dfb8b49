/*
 * Door event for the outcome of an entry-phone call. It exposes the DbEvent's user id and name as
 * an organisation group. Its operation-show value is converted into a CallResult afresh on every
 * getCallResult call, by a linear search over the four constants that throws for any code they do
 * not cover.
 */
package com.melbezo.vaka.client.api.events.types.door;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsOrganisationGroup;
import com.melbezo.vaka.client.api.events.types.EventDoor;

import pico.types.DbEvent;

public class EventEntryPhoneCallResult extends EventDoor implements EventUserIsOrganisationGroup {

    /**
     * Результат вызова переговорного устройства.
     */
    public enum CallResult {
        LINE_BUSY(0x20),
        CALL_DECLINED(0x21),
        RESULT_ANSWER(0x1000),
        RESULT_NO_ANSWER(0x1001);

        /**
         * Numeric code as stored in the event record, used only for matching in createCallResult.
         */
        private int resultCode;

        CallResult(int resultCode) {
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return this.resultCode;
        }

        /**
         * Compares id with each constant's code in declaration order. For example, 0x1000 (4096)
         * returns RESULT_ANSWER, while 0x22 matches nothing.
         */
        public static CallResult createCallResult(int id) {

            for (CallResult mode: CallResult.values()) {
                if (id == mode.getResultCode()) {
                    return mode;
                }
            }
            // Any unmatched code, 0 included, raises this exception instead of returning null.
            throw new IllegalArgumentException("Illegal call result code.");
        }
    }

    public EventEntryPhoneCallResult(DbEvent event) {
        super(event);
    }

    @Override
    public int getOrganisationGroup() {
        return event.getUser();
    }

    @Override
    public String getOrganisationGroupName() {
        return event.getUserName();
    }

    /**
     * Not cached: an event whose operation value lies outside the four codes throws
     * IllegalArgumentException each time this is called.
     */
    public CallResult getCallResult() {
        return CallResult.createCallResult(event.getOperationShow());
    }
}
