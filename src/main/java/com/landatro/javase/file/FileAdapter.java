package com.landatro.javase.file;

import java.io.File;

/**
 * A FileListener that does nothing: override the calls of interest.
 */
public class FileAdapter implements FileListener {
    public void onFileCreated(File file) {
    }

    public void onFileWrited(File file) {
    }

    public void onFileException(File file, Exception e) {
    }
}
