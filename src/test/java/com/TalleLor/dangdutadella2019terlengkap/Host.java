package com.TalleLor.dangdutadella2019terlengkap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part in tests: Robolectric only records started and bound service intents, so this
 * hands them to the real service classes, one instance of each, as Android would.
 */
final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> services = new HashMap<>();
    private int startId;

    /**
     * registers the bound services, so bindService reaches them: AudioCacheService first, as
     * AudioService binds it when created, then AudioService, under whichever action it is bound
     */
    Host() {
        // the support library keeps one LocalBroadcastManager for the process; a new one per test
        // keeps earlier tests' screens from receiving this test's broadcasts
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Intent cache = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cache, new ComponentName(app, AudioCacheService.class),
                service(AudioCacheService.class).onBind(cache));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service(AudioService.class).onBind(new Intent(app, AudioService.class)));
    }

    /** the running instance of a service, created on first use */
    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            service = IntentService.class.isAssignableFrom(type)
                    ? Robolectric.buildIntentService(type.asSubclass(IntentService.class)).create().get()
                    : Robolectric.buildService(type).create().get();
            if (service instanceof IntentService) {
                // its worker thread would handle every started intent a second time, beside
                // deliver()
                ReflectionHelpers.<Looper>getField(service, "mServiceLooper").quit();
            }
            services.put(type, service);
        }
        return type.cast(service);
    }

    /**
     * Delivers every started intent to its service, an IntentService's on this thread, then runs
     * the main looper; repeats until none is left. Returns how many were handed on.
     */
    int deliver() {
        int count = 0;
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                if (type == AudioCacheService.class && intent.getAction() == null) {
                    // Robolectric records bound intents as started too; the screen binds the
                    // cache service with no action and never starts it so
                    continue;
                }
                Service service = service(type);
                service.onStartCommand(intent, 0, ++startId);
                if (service instanceof IntentService) {
                    Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                }
                count++;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        return count;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** idles the main looper until the condition holds, for at most 5 s */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
