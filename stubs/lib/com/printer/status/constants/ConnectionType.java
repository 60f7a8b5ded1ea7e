/*
 * Stand-in for the com.printer.status printer SDK (not served by any registry): how a Transport
 * reaches the printer.
 */
package com.printer.status.constants;

public enum ConnectionType {
    USB
}
