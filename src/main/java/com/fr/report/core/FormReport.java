package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.report.Report;
import com.fr.report.write.ValueVerifier;

/**
 * A fill-in (write) report: its records can be appended and deleted, and its values are checked
 * against the verifiers before they are submitted.
 */
public interface FormReport extends Report {
    /**
     * Result of every value verifier; type 0 means passed.
     */
    public ValueVerifier[] checkValueVerifiers();

    /**
     * Appends count records of the block from origin to last, before or after it; returns the
     * cell the client moves to.
     */
    public ColumnRow appendData(ColumnRow origin, ColumnRow last, boolean beforePoint, int count) throws FormException;

    /**
     * The single-cell form of appendData. beforePoint and count mean the same there.
     */
    public ColumnRow simpleAppendData(ColumnRow cell, boolean beforePoint, int count) throws FormException;

    /**
     * Deletes the records of the block from origin to last.
     */
    public void deleteData(ColumnRow origin, ColumnRow last) throws FormException;

    /**
     * The single-cell form of deleteData.
     */
    public void simpleDeleteData(ColumnRow cell) throws FormException;

    public void unDeleteData(ColumnRow cell) throws FormException;
}
