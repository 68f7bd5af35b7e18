package com.landatro.javase.file;

import java.io.File;

/**
 * Told about a file being written: created (before the first byte), written (complete), or
 * failed.
 */
public interface FileListener {
    void onFileCreated(File file);

    void onFileWrited(File file);

    void onFileException(File file, Exception e);
}
