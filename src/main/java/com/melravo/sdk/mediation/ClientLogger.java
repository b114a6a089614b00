/*
 * Receives log lines with a level, a provider name, a message and a throwable.
 */
package com.melravo.sdk.mediation;

public interface ClientLogger {
    void log(ClientLoggerLogLevel level, String adProvider, String message, Throwable t);
}
