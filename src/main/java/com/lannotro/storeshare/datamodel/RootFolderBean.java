/*
 * Keeps one root folder id in a lazily created shared instance; the id is taken as an int and
 * handed out as a string.
 */
package com.lannotro.storeshare.datamodel;

/**
 * Singleton holding the root folder id.
 */

public class RootFolderBean {
    private String rootDirId;

    private static RootFolderBean rootFolderBean;

    public static synchronized RootFolderBean getInstance() {
        if (rootFolderBean == null) {
            rootFolderBean = new RootFolderBean();
        }
        return rootFolderBean;
    }


    public String getRootDirId() {
        return rootDirId;
    }

    /**
     * Stored as the decimal text of dirId, so 42 becomes "42"; before any call getRootDirId
     * returns null.
     */
    public void setRootDirId(int dirId) {
        this.rootDirId = String.valueOf(dirId);
    }
}
