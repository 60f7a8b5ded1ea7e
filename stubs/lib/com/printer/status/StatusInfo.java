/*
 * Stand-in for the com.printer.status printer SDK (not served by any registry): a status report
 * of the printer.
 */
package com.printer.status;

import com.printer.status.PrinterConstants.StatusSource;

public class StatusInfo {

    public int code;

    public StatusSource source = StatusSource.NOTHING;
}
