/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package com.melvaren.app.widget.bluetooth;

public interface ReceiptCallback {
}
