/*
 * System event for a time change: besides exposing the DbEvent user as administrator, it decodes
 * the new time and the time zone offset from other DbEvent fields.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsAdministrator;
import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.io.DateTypeConverter;
import pico.types.DbEvent;

/**
 * Time change
 */
public class EventSystemTimeChange extends EventSystem implements EventUserIsAdministrator {

  public EventSystemTimeChange(DbEvent event) {
    super(event);
  }
  
  @Override
  public int getAdministrator() {
    return this.event.getUser();
  }
  
  @Override
  public String getAdministratorName() {
    return this.event.getUserName();
  }

  /**
   * The new time
   */
  public long getNewTime() {
    // DataPart1 holds the new time as an ACS timestamp, converted with DateTypeConverter before it
    // is returned.
    return DateTypeConverter.ACSTimeStampToJavaTimeStamp(this.event.getDataPart1());
  }

  /**
   * The time zone offset
   */
  public int getTimeZoneOffset() {
    // The offset comes straight from the operation-show field, with no conversion.
    return this.event.getOperationShow();
  }


}
