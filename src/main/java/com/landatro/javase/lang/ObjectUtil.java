package com.landatro.javase.lang;

/**
 * wait and notifyAll on an object's monitor, without the synchronized block at the caller.
 */
public class ObjectUtil {
    public static void notifyAll(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Waits until notified or until the time (ms) has passed; an interrupt ends the wait early.
     */
    public static void wait(Object lock, long timeout) {
        synchronized (lock) {
            try {
                lock.wait(timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
