/*
 * Holds one contact as a flat set of text fields, one each for the phone numbers, mail, messenger
 * ids, addresses and note, plus the ids that tie the phone's raw contact to the server's record.
 * Every field except rawVersion is marked @Expose, the marker Gson uses to pick fields when its
 * builder excludes unmarked ones. Under Gson's default naming, the snake_case field names are the
 * JSON keys. The class has only accessors and no logic, and each field starts as null or 0 until
 * it is set.
 */
package com.lannotro.storeshare.contacts;

import com.google.gson.annotations.Expose;

/**
 * A contact of the two-way contact sync, as sent to and received from the server (the exposed
 * fields). luid is the phone's raw contact id, guid the server's id; op is what the server asks
 * for: "A" add, "U" update, "D" delete. rawVersion, the raw contact's version, stays on the phone.
 */
public class MContact {
    @Expose
    private int luid;
    /**
     * The only exposed field with no setter, so within this class only reflection, such as Gson
     * filling it from a server answer, sets it. A contact never filled that way keeps 0.
     */
    @Expose
    private long guid;
    @Expose
    private String op;
    @Expose
    private String account;
    private int rawVersion;
    /**
     * The first and last names are kept apart; no full display name is stored or derived in this
     * class.
     */
    @Expose
    private String first_name;
    @Expose
    private String last_name;
    @Expose
    private String mobile;
    @Expose
    private String private_tel;
    @Expose
    private String work_tel;
    @Expose
    private String work_fax;
    @Expose
    private String email;
    /**
     * The birthday is plain text, with no date type or format check in this class.
     */
    @Expose
    private String birthday;
    @Expose
    private String msn;
    @Expose
    private String skype;
    @Expose
    private String qq;
    @Expose
    private String note;
    @Expose
    private String nick_name;
    @Expose
    private String company_name;
    @Expose
    private String private_url;
    @Expose
    private String work_url;
    /**
     * The work address has its own work_postal_code, while the home address pairs with
     * postal_code, which has no prefix.
     */
    @Expose
    private String work_addr;
    @Expose
    private String work_postal_code;
    @Expose
    private String home_addr;
    @Expose
    private String postal_code;

    public int getLuid() {
        return luid;
    }

    public void setLuid(int luid) {
        this.luid = luid;
    }

    public long getGuid() {
        return guid;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getRawVersion() {
        return rawVersion;
    }

    public void setRawVersion(int rawVersion) {
        this.rawVersion = rawVersion;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPrivate_tel() {
        return private_tel;
    }

    public void setPrivate_tel(String private_tel) {
        this.private_tel = private_tel;
    }

    public String getWork_tel() {
        return work_tel;
    }

    public void setWork_tel(String work_tel) {
        this.work_tel = work_tel;
    }

    public String getWork_fax() {
        return work_fax;
    }

    public void setWork_fax(String work_fax) {
        this.work_fax = work_fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMsn() {
        return msn;
    }

    public void setMsn(String msn) {
        this.msn = msn;
    }

    public String getSkype() {
        return skype;
    }

    public void setSkype(String skype) {
        this.skype = skype;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getPrivate_url() {
        return private_url;
    }

    public void setPrivate_url(String private_url) {
        this.private_url = private_url;
    }

    public String getWork_url() {
        return work_url;
    }

    public void setWork_url(String work_url) {
        this.work_url = work_url;
    }

    public String getWork_addr() {
        return work_addr;
    }

    public void setWork_addr(String work_addr) {
        this.work_addr = work_addr;
    }

    public String getWork_postal_code() {
        return work_postal_code;
    }

    public void setWork_postal_code(String work_postal_code) {
        this.work_postal_code = work_postal_code;
    }

    public String getHome_addr() {
        return home_addr;
    }

    public void setHome_addr(String home_addr) {
        this.home_addr = home_addr;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }
}
