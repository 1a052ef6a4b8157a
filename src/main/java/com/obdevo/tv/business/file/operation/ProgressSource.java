package com.obdevo.tv.business.file.operation;

/**
 * A step that reports how far it got with the current entry.
 */
interface ProgressSource {
    long getTotalBytes();

    long getCopiedBytes();
}
