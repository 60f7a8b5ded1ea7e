/*
 * Marker interface for report code; it declares no methods.
 */
package com.melvaren.app.presenter.report;

public interface ReportConsumer {
}
