/*
 * Stand-in for the Cast remote-display service of Google Play services, which drives a cast
 * device and is not rebuilt here: a plain Service with just the members that zzaa and zzv use.
 */
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public class CastRemoteDisplayLocalService extends Service {

    private static final String TAG = "CastRDLocalService";

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status status);
    }

    // the callbacks of the current session
    WeakReference<Callbacks> zzbq = new WeakReference<>(null);
    // whether the service was started
    boolean zzcb;
    // the display of the current session
    Display display;

    static void access$2100(CastRemoteDisplayLocalService service, String message) {
        Log.d(TAG, message);
    }

    static void access$2500(CastRemoteDisplayLocalService service, String message) {
        Log.d(TAG, message);
    }

    // ends the session, leaving the given display as its display
    static void access$2400(CastRemoteDisplayLocalService service, Display display) {
        service.display = display;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
