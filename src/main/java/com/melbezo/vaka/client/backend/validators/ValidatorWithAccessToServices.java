package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.backend.services.ServiceBackend;

/**
 * Base of the validators that need the database or system services, reached through the
 * ServiceBackend that created them.
 */
public abstract class ValidatorWithAccessToServices<T> implements Validator<T> {

    private final ServiceBackend serviceBackend;

    public ValidatorWithAccessToServices(ServiceBackend sb) {
        this.serviceBackend = sb;
    }

    protected ServiceBackend getServiceBackend() {
        return serviceBackend;
    }
}
