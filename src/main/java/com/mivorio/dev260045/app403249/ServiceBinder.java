package com.mivorio.dev260045.app403249;

import android.app.Service;
import android.os.Binder;

/**
 * Binder that hands a bound client the service it connected to.
 */
public class ServiceBinder<S extends Service> extends Binder {
    private final S service;

    public ServiceBinder(S service) {
        this.service = service;
    }

    public S getService() {
        return service;
    }
}
