/*
 * Declares a class with no fields, methods or behaviour of its own.
 */
package it.fenvinex.easymeetingS;

public class KillNotificationsService {
}
