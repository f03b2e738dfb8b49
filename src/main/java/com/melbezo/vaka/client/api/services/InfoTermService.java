/*
 * Declares the operations on InformationTerminal records: create a new one, add it, fetch one by
 * id or all of them, remove by object or by id, and update.
 */
package com.melbezo.vaka.client.api.services;

import com.melbezo.vaka.client.api.data.InformationTerminal;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.List;

import pico.db.DBException;
import pico.utils.PicoException;

public interface InfoTermService {

    InformationTerminal create();
    /**
     * Only add declares ValidationException; update does not.
     */
    int add(InformationTerminal terminal) throws DBException, PicoException, ValidationException;
    InformationTerminal get(int terminalId) throws DBException;
    List<InformationTerminal> getAll() throws DBException;
    boolean remove(InformationTerminal terminal) throws DBException, PicoException;
    boolean remove(int terminalId) throws DBException, PicoException;
    void update(InformationTerminal terminal) throws DBException, PicoException;
}
