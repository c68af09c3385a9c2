// Stand-in for Google Play services' NamedThreadFactory (play-services-basement, not served here):
// firebase-messaging's FirebaseMessagingService builds its executors with it.
package com.google.android.gms.common.util.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Threads from the default factory, each named with the given name. */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final ThreadFactory factory = Executors.defaultThreadFactory();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = factory.newThread(runnable);
        thread.setName(name);
        return thread;
    }
}
