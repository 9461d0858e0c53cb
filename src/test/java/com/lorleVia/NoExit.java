/*
 * Installs a single SecurityManager that turns System.exit from this package into a
 * SecurityException and records the status in a static field that tests read. Every other
 * permission check passes.
 */
package com.lorleVia;

import java.security.Permission;

/**
 * Keeps System.exit, which several screens call on purpose, from ending the test JVM: the app's
 * call throws SecurityException instead, and the last exit status is kept.
 */
public class NoExit extends SecurityManager {
    public static volatile Integer lastStatus;

    public static void install() {
        if (!(System.getSecurityManager() instanceof NoExit)) {
            System.setSecurityManager(new NoExit());
        }
        // Clearing it on every install keeps an earlier test's status from being read as this
        // test's.
        lastStatus = null;
    }

    @Override
    public void checkExit(int status) {
        boolean fromApp = false;
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            // Any frame from this package other than NoExit counts, test classes included.
            fromApp |= frame.getClassName().startsWith("com.lorleVia.") && !frame.getClassName().equals(NoExit.class.getName());
        }
        // Exits that do not pass through this package, such as the test runner's own, go ahead.
        if (!fromApp) {
            return;
        }
        lastStatus = status;
        throw new SecurityException("System.exit(" + status + ")");
    }

    /**
     * Leaving these checks empty permits everything, so only app exits are blocked.
     */
    @Override
    public void checkPermission(Permission permission) {
    }

    @Override
    public void checkPermission(Permission permission, Object context) {
    }
}
