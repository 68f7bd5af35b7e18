package com.lannotro.storeshare.util;

import java.io.File;

/**
 * The external storage check of the current part's gallery sync (SDIsExist), and the emptying of
 * a folder.
 */
public class SdCardUtil extends sg.com.velnelio.mystorage.android.cloud.gallerysync.SdCardUtil {

    /**
     * Deletes everything in the folder (files and subfolders); the folder itself stays.
     */
    public static void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                delAllFile(file.getPath());
            }
            file.delete();
        }
    }
}
