package com.TalleLor.dangdutadella2019terlengkap;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder handed to bound clients; it holds the service only weakly so a client cannot keep a
 * destroyed service alive.
 */
public class ServiceBinder<T> extends Binder {
    final WeakReference<T> serviceRef;

    public ServiceBinder(T service) {
        serviceRef = new WeakReference<>(service);
    }
}
