/*
 * Completion callback for a Task<Void> run against a CastRemoteDisplayLocalService. It passes a
 * success or failure message to the service's access$2100. Only on failure does it send a
 * Status(2202) to the object held in zzbq. In both outcomes it ends by calling access$2400 with
 * null.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private final CastRemoteDisplayLocalService service;

    zzaa(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            CastRemoteDisplayLocalService.access$2100(this.service, "remote display stopped");
        } else {
            CastRemoteDisplayLocalService.access$2100(this.service, "Unable to stop the remote display, result unsuccessful");
            // zzbq is read again before the call, and the error is not reported when it holds
            // null.
            if (this.service.zzbq.get() != null) {
                this.service.zzbq.get().onRemoteDisplaySessionError(new Status(2202));
            }
        }
        CastRemoteDisplayLocalService.access$2400(this.service, null);
    }
}
