/*
 * Declares the operations on VakaUri records: create a new one, add it, fetch one by id, list all
 * or only those of one UriType, remove by object or by id, and update.
 */
package com.melbezo.vaka.client.api.services;

import com.melbezo.vaka.client.api.data.VakaUri;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.List;

import pico.db.DBException;
import pico.utils.PicoException;

public interface VakaUriService {

    VakaUri create();
    /**
     * Only add declares ValidationException.
     */
    int add(VakaUri vakaUri) throws DBException, PicoException, ValidationException;
    VakaUri get(int vakaUriId) throws DBException;
    List<VakaUri> getAll() throws DBException;
    List<VakaUri> getAll(VakaUri.UriType type) throws DBException;
    boolean remove(VakaUri vakaUri)  throws DBException, PicoException;
    boolean remove(int vakaUriId) throws DBException, PicoException;
    void update(VakaUri vakaUri) throws DBException, PicoException;
}
