/*
 * Mirrors a strategy detail page with one field per section: synopsis, home video, route, related
 * goods, carousel, more recommendations, a highlighted item, core text, strategy recommendations,
 * share data and an AR task. Most sections carry an int order_num alongside their content. Images,
 * videos and other media all use fileTypeContent, which holds a type, a size, a url and a param
 * string. Every nested class is non-static, so creating one needs an instance of its enclosing
 * class.
 */
package com.taldetra.ar.fancytrip.model.bridges;

import java.util.List;

//以下数据对应服务器返回数据格式。
public class StrategyDetailsDate  {
    public ScenicspotSynopsis detailsContent;
    public ScenicspotVideoContent  homepageContent;
    public ScenicspotRoute lineContent;
   public RelationContent relationContent;
   public CarouselContent carouselContent;
   public MoreRecommend moreContent;
   public HeavyContent heavyContent;
   public CoreContent coreContent;
   public StrategyRecommend recommendContent;
   public shareContent shareContent;
   public ARTask arTask;

    /**
     * Unlike most sections, shareContent has no order_num; its link is a fileTypeContent rather
     * than a plain url string.
     */
    public class shareContent
    {
        public fileTypeContent sharelink;
        public String sharetitle;
        public String sharedes;
        public String bg_color;
        public String weblink;
    }
    /**
     * Task text arrives as textData objects with one data string each, placed between a title
     * image and a bottom image.
     */
    public class ARTask
    {
        public fileTypeContent title_img;
        public String list_color;
        public List<textData> list;
        public fileTypeContent bottom_img;
        public int order_num;

        public class textData{
            public String data;
        }
    }
    public class StrategyRecommend
    {
        public List<Strategys> list;
        public int order_num;


        /**
         * Each entry pairs a share link with an image.
         */
        public class Strategys{
            public String share_recommend_link;
            public fileTypeContent share_recommend_img;

        }
    }
    /**
     * Holds the core section's text, art, word, title and subtitle strings, plus one image.
     */
    public class CoreContent
    {
        public String core;
        public fileTypeContent core_image;
        public String core_art;
        public String core_word;
        public String core_title;
        public String core_subtitle;
        public int order_num;
    }
    /**
     * A single highlighted item whose price is kept as a string, next to its url, image, name,
     * subtitle and content.
     */
    public class HeavyContent
    {
        public String id;
        public String url;
        public fileTypeContent image;
        public String name;
        public String subtitle;
        public String price;
        public String content;
        public int order_num;

    }
    public class MoreRecommend
    {
        public List<Recommends>list;
        public int order_num;

        public class Recommends
        {
            public String id;
            public String url;
            public fileTypeContent image;
            public String name;
        }
    }
    /**
     * Holds a list of related items; each has the same id, url, image, name, price and content
     * fields as HeavyContent.
     */
    public class RelationContent
    {
        public List<Relations> list;
        public int order_num;

        public class Relations{
            public String id;
            public String url;
            public fileTypeContent image;
            public String name;
            public String price;
            public String content;
        }
    }
    public class CarouselContent //轮播图
    {
        public List<ScenicspotPager> list;
        public int order_num;


        public class ScenicspotPager //轮播了分页。
        {
            public fileTypeContent big_img;
            public String big_img_title;
            public String big_img_text;
            public String big_img_sontitle;

        }
    }

    /**
     * Describes any media file. file_size is an int, and param arrives as a string; fileParam
     * declares width and height, but no field of fileTypeContent holds a fileParam.
     */
    public class fileTypeContent{
        public int type;
        public int file_size;
        public String file_url;
        public String param;

        /**
         * fileParam is nested inside another inner class, so creating one needs a fileTypeContent
         * instance.
         */
        public class fileParam
        {
            public int width;
            public int height;
        }


    }
    public class ScenicspotSynopsis  //景点简介
    {
        public String title;
        public List<ScenicspotText>list;
        public int order_num;

        /**
         * Here type is a String, unlike the int type of fileTypeContent, and the file url is a
         * plain string.
         */
        public class ScenicspotText
        {
            public String type;
            public String param;
            public String file_url;
            public String data;
        }
    }
    /**
     * Combines the home section's background video, picture, floating box with its position
     * string, backup gif and the nested slightlyContent block.
     */
    public class ScenicspotVideoContent
    {
        public String id;
        public int order_num;
        public fileTypeContent hp_bk_video; //视频
        public String hp_content;
        public String hp_season;//寻找旅行的四季
        public String hp_periodical;//推荐旅行期
        public String hp_index;//线路推荐指数
        public fileTypeContent hp_picture;//轮播图2
        public VideoContent slightlyContent;
        public fileTypeContent hp_suspension; //浮动框
        public String suspension_position;//浮动框位置
        public String hp_title;
        public String hp_visit_sum;//有多少人访问。
        public fileTypeContent hp_gif;//目前是备用gif图
        public class VideoContent
        {
            public fileTypeContent logo;
            public String sponsor;
            public String title;
            public String seminar_name;
            public String seminar_link;
            public String content;
        }
    }
    public class ScenicspotRoute //自由行路线游
    {
        public int order_num;
        public String line_place;
        public fileTypeContent line_image;
        public String line_option1;
        public String line_option2;
        public String line_option3;
        public String line_content3;
        public String line_content2;
        public String line_content1;
        /**
         * Route coordinates arrive as strings and need parsing before use as numbers.
         */
        public String line_longitude;
        public String line_latitude;
    }
}
