/*
 * Stand-in for the com.printer.status printer SDK (not served by any registry): where the
 * printer is, as GoodChipPrinterHelper fills it in.
 */
package com.printer.status;

import android.content.Context;

import com.printer.status.constants.ConnectionType;

public class Transport {

    public ConnectionType type;

    public Context context;
}
