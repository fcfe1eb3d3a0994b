/*
 * Carries one book's shelf data, all as strings, between screens; it is Serializable so it can be
 * placed in a Bundle, and that works because every field is a String.
 */
package com.calnovan.xinleju.business.library.entity;

import java.io.Serializable;

/**
 * 书架上一本书的信息，借书与编辑图书时放在 Bundle 的 "ifo" 中传递
 */
public class LibrearBorrowInfo implements Serializable {

    /**
     * Identifies the book; unlike LibraryRedactBook, this type has a uuid and a stock count but no
     * contact fields.
     */
    private String uuid;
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
    // 库存
    private String stock;
    // 封面的文件 id
    private String cover;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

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

    /**
     * Stock is text, so callers have to parse it before comparing or counting with it.
     */
    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
