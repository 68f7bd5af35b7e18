package com.lannotro.storeshare.contacts;

/**
 * The account, as the server's account view answers it (JSON).
 */
public class UserInfor {
    private int homedir;
    private String identifier;
    private String email;
    private String mobile;

    public int getHomedir() {
        return homedir;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }
}
