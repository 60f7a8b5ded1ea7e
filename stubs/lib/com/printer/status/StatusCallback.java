/*
 * Stand-in for the com.printer.status printer SDK (not served by any registry): receives the
 * printer's status reports.
 */
package com.printer.status;

import com.printer.status.PrinterConstants.ResultCode;

public interface StatusCallback {

    ResultCode onStatus(StatusInfo status);
}
