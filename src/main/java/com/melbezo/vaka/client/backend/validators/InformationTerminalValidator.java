/*
 * Accepts every information terminal: validate has an empty body, so it never throws and never
 * uses the service backend passed to the constructor.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.api.data.InformationTerminal;
import com.melbezo.vaka.client.backend.services.ServiceBackend;

import pico.db.DBException;

public class InformationTerminalValidator extends ValidatorWithAccessToServices<InformationTerminal>  {

    public InformationTerminalValidator(ServiceBackend sb) {
        super(sb);
    }

    @Override
    public void validate(InformationTerminal t) throws ValidationException, DBException, IllegalArgumentException {

    }
}
