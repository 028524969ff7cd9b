/*
 * Runnable that, when run, logs the service's zzcb flag through access$2100. When zzcb is false,
 * it reports through access$2500 and then calls stopSelf() so the service stops itself.
 */
package com.google.android.gms.cast;

final class zzv implements Runnable {
    private final CastRemoteDisplayLocalService service;

    zzv(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$2100(this.service, "onCreate after delay. The local service been started: " + this.service.zzcb);
        if (!this.service.zzcb) {
            CastRemoteDisplayLocalService.access$2500(this.service, "The local service has not been been started, stopping it");
            this.service.stopSelf();
        }
    }
}
