package com.taldetra.ar.fancytrip.model.bean;

/**
 * Holds a list entry's id, author, content, image, time and title, all as strings, plus a string
 * array.
 */
public class StrategyListInfo {

    public String id;
    public String list_author;
    public String list_content;
    public String list_img;
    public String list_time;
    public String list_title;
    public String[] list;
}
