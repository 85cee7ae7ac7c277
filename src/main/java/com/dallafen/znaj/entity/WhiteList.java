/*
 * Plain data holder pairing a whitelisted phone number with its record id, with getters and
 * setters only.
 */
package com.dallafen.znaj.entity;

/**
 * 白名单成员
 */
public class WhiteList {

    private String wtell;//手机号
    private String id;//表id

    public String getWtell() {
        return wtell;
    }

    public void setWtell(String wtell) {
        this.wtell = wtell;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
