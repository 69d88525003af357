/*
 * Holds image-recognition data as datasets keyed by string. Each dataset lists target images, and
 * each target lists the roles attached to it. The two SetData methods copy fields from the
 * DupTargetInfo and DupRoleInfo beans, turning numeric ids into strings and unpacking a bit field
 * into three flags. Callers fill the nested lists themselves: a new DatasetInfo starts with an
 * empty targets list, and each target starts with an empty targetRoles list. All three inner
 * classes are non-static, so creating one needs an IdentfyData instance, as in data.new
 * TargetInfo().
 */
package com.taldetra.ar.fancytrip.model.bridges;

import com.taldetra.ar.fancytrip.model.bean.BriefArticleInfo;
import com.taldetra.ar.fancytrip.model.bean.DupRoleInfo;
import com.taldetra.ar.fancytrip.model.bean.DupTargetInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 数智岛图片拆解数据
 *      TargetRoleInfo为数智岛中的数字化标识结构体，根据数智岛的TargetInfo和RoleInfo两个表进行
 *      封装，去除原表中的id信息，加入article的详细信息以及理解信息
 *
 *      TargetInfo为数智岛中的识别图结构体，根据原表信息精简
 *
 *      DatasetInfo为数智岛中的数据集结构体，存在一图多层的情况，现在只用来作为存在层次分级时的结构
 *
 *      IdentfyData为数智岛图片解析结构体，用来存放数据集资源
 */
public class IdentfyData {
    /**
     * Keys are chosen by callers, and putting a dataset under an existing key replaces the earlier
     * one.
     */
    public Map<String,DatasetInfo> datasets = new HashMap<String,DatasetInfo>();

    public class DatasetInfo
    {
        /*json数据*/
        public String id;
        public String res_name;
        /*整理后数据*/
        public List<TargetInfo> targets = new LinkedList<TargetInfo>();

        public DatasetInfo(String _id,String _res_name)
        {
            id = _id;
            res_name = _res_name;
        }
    }

    //识别图信息
    public class TargetInfo
    {
        public String id;//标识图ID标识符
        public String name;    //名字
        public int type;       //类型
        public String attr;    //属性，暂时不明确具体含义
        public String param;    //参数，内容未知，　需要进一步分析
        public List<TargetRoleInfo> targetRoles = new LinkedList<TargetRoleInfo>();

        /**
         * Overwrites name, type, attr, param and id but leaves targetRoles untouched. The id is
         * joined to an empty string, so a numeric id of 42 becomes "42".
         */
        public void SetData(DupTargetInfo tData)
        {
            name = tData.name;
            type = tData.type;
            attr = tData.vf_attribs;
            param = tData.param_content;
            id = "" + tData.id;
        }
    }
    public class TargetRoleInfo
    {
        public String id;       //角色ID标识符
        public int type;                         //资源类型
        public String article_id;             //文章ID
        public String res_id;                    //资源文件ID
        public String res_name;               //资源名称
        public float offset_x;
        public float offset_y;
        public float offset_z;
        public float rotate_x;
        public float rotate_y;
        public float rotate_z;
        public float scale;

        public boolean seperate;//是否分离
        public boolean autoEvent;//自身事件 :falg<<1
        public boolean showTemplateObj;//是否带有模板框


        public String audio_url = "";  //背景音乐文件路径
        public BriefArticleInfo articleBrief;        //文章简要信息
        public String parentTargetId = "";    //父节点
        public String jsonExtParams = "";
        /**
         * Copies type, offsets, rotation, scale, parent id, audio url, parameters and article; id,
         * article_id, res_id and res_name are not set here. attribs packs three flags: bit 0 is
         * seperate, bit 1 is autoEvent and bit 2 is showTemplateObj. So attribs 5 (binary 101)
         * sets seperate and showTemplateObj to true and autoEvent to false.
         */
        public void SetData(DupRoleInfo tData) {
            type = tData.type;
            offset_x = tData.offset_x;
            offset_y = tData.offset_y;
            offset_z = tData.offset_z;
            rotate_x = tData.rotate_x;
            rotate_y = tData.rotate_y;
            rotate_z = tData.rotate_z;
            scale = tData.scale;
            parentTargetId = "" + tData.parent_target_id;
            seperate = (tData.attribs & 1) == 1;
            autoEvent = ((tData.attribs >> 1) & 1) == 1;
            showTemplateObj = ((tData.attribs >> 2) & 1) == 1;
            audio_url = tData.audio_url;
            jsonExtParams = tData.param_content;
            // articleBrief refers to the same object as tData.articleData, so writing its Id also
            // changes the source bean. A null article skips that step.
            articleBrief = tData.articleData;
            if(tData.articleData != null)
                articleBrief.Id = "" + articleBrief.id;
        }
    }



}
