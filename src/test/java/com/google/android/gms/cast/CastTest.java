/*
 * Runs two helpers of CastRemoteDisplayLocalService by hand under Robolectric, setting the
 * service's fields directly instead of going through a real cast session. zzv is run as a plain
 * Runnable and must stop the service only while zzcb is false. zzaa is handed Tasks that have
 * already finished, so its onComplete runs at once. Either outcome must clear display, and only a
 * failure reports status 2202 to the callbacks reachable through zzbq.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Display;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @Test
    public void delayedCheckStopsTheServiceOnlyWhenItWasNeverStarted() {
        CastRemoteDisplayLocalService service = Robolectric.setupService(CastRemoteDisplayLocalService.class);
        // With zzcb true, running zzv must leave the service alone; clearing it on the same
        // service then makes the same check stop it.
        service.zzcb = true;
        new zzv(service).run();
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.zzcb = false;
        new zzv(service).run();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedStopReports2202AndBothOutcomesClearTheSession() {
        CastRemoteDisplayLocalService service = Robolectric.setupService(CastRemoteDisplayLocalService.class);
        List<Status> errors = new ArrayList<>();
        CastRemoteDisplayLocalService.Callbacks callbacks = errors::add;
        // The service holds the callbacks only weakly, so the local variable is what keeps the
        // lambda reachable for the whole test.
        service.zzbq = new WeakReference<>(callbacks);
        Display display = ShadowDisplay.getDefaultDisplay();

        service.display = display;
        // A successful task must clear display without reporting anything.
        new zzaa(service).onComplete(Tasks.forResult(null));
        assertTrue(errors.isEmpty());
        assertNull(service.display);

        service.display = display;
        new zzaa(service).onComplete(Tasks.forException(new Exception("stop failed")));
        assertEquals(1, errors.size());
        assertEquals(2202, errors.get(0).getStatusCode());
        assertNull(service.display);

        // Once the weak reference is empty, another failure has no one to report to, so the error
        // count stays at 1 and nothing throws.
        service.zzbq = new WeakReference<>(null);
        new zzaa(service).onComplete(Tasks.forException(new Exception("stop failed")));
        assertEquals(1, errors.size());
    }
}
