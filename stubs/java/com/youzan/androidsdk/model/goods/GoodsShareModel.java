package com.youzan.androidsdk.model.goods;

/**
 * Stand-in for the Youzan SDK's shared goods: what a shop page asks to share.
 */
public class GoodsShareModel {
    private String title;
    private String desc;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }
}
