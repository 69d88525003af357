/*
 * One postcard letter record with string id, ctime and uid and an extract. Its content combines
 * to, by and text fields, an ImgInfo image and an audio string.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class LetterHistorys {
    public String extract;
    public String id;
    public String ctime;
    public String uid;
    public LetterContent content;

    public class LetterContent {
        public LetterText text;
        public ImgInfo image;
        public String audio;
    }

    public class LetterText {
        public String to;
        public String by;
        public String text;
    }

}
