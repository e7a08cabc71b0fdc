/*
 * Final class that declares no members and cannot be subclassed.
 */
package com.syvinor.tamilapp.roomdb.progressreportdb;

public final class ProgressReportDbUtils {
}
