/*
 * Holds the form values entered when adding or editing a book, all as strings, and reports through
 * isIntegrity whether every one of them has been filled in.
 */
package com.calnovan.xinleju.business.library.entity;

import android.text.TextUtils;

/**
 * 添加与编辑图书时填写的内容
 */
public class LibraryRedactBook {

    /**
     * Values are kept exactly as entered, with no trimming or parsing, so numeric ones such as the
     * score, price and count stay strings.
     */
    private String name;
    // 豆瓣评分
    private String douban_score;
    private String author;
    // 分类
    private String tag;
    // 简介
    private String desc;
    // 价格
    private String price;
    // 数量
    private String booknum;
    // 封面的文件 id
    private String cover;
    // 联系人
    private String linkman;
    // 联系电话
    private String phone;
    // 住址
    private String hourse;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDouban_score() {
        return douban_score;
    }

    public void setDouban_score(String douban_score) {
        this.douban_score = douban_score;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBooknum() {
        return booknum;
    }

    public void setBooknum(String booknum) {
        this.booknum = booknum;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setHourse(String hourse) {
        this.hourse = hourse;
    }

    /**
     * 所有内容（含封面）都已填写时返回 true
     */
    public boolean isIntegrity() {
        // Requires all eleven fields, contact details included, to be non-null and non-empty; a
        // single space counts as filled because TextUtils.isEmpty does not trim, and no field's
        // format is checked, so "abc" passes as a price.
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(douban_score)
                && !TextUtils.isEmpty(author) && !TextUtils.isEmpty(tag)
                && !TextUtils.isEmpty(desc) && !TextUtils.isEmpty(price)
                && !TextUtils.isEmpty(booknum) && !TextUtils.isEmpty(cover)
                && !TextUtils.isEmpty(linkman) && !TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(hourse);
    }
}
