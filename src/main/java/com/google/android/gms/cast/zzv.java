package com.google.android.gms.cast;

final class zzv implements Runnable {
    private final CastRemoteDisplayLocalService zzcg;

    zzv(CastRemoteDisplayLocalService service) {
        this.zzcg = service;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$2100(this.zzcg, new StringBuilder(59).append("onCreate after delay. The local service been started: ").append(this.zzcg.zzcb).toString());
        // Checked only after a delay. If the flag is still false by then, the service stops
        // itself.
        if (!this.zzcg.zzcb) {
            CastRemoteDisplayLocalService.access$2500(this.zzcg, "The local service has not been been started, stopping it");
            this.zzcg.stopSelf();
        }
    }
}
