/*
 * Keeps resource nodes keyed by resId, filled from a local XML config and reconciled against a
 * remote XML listing before being written back. LoadConfig records the file path and parses it
 * into the set. MergeRemoteConfig parses the remote text under slightly different rules and marks
 * each node as found, up to date or in need of download. Save writes only the found nodes back to
 * the recorded path, so it depends on LoadConfig having set filePath and on a merge having set
 * isFind. Both parsers take the target and model directories from the application's
 * ResDownloadMgr.
 */
package com.taldetra.ar.fancytrip.resource;

import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.framework.ObjHashSet;
import com.taldetra.ar.fancytrip.framework.UtilTools;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ResMap extends ObjHashSet<ResNodeInfo> {

    private String filePath = "";
    public void LoadConfig(String fileName)
    {
        // Set before reading so Save targets this path even when the file is missing or
        // unreadable. Any exception is swallowed and the set keeps whatever it already held.
        filePath = fileName;
        try {
            String data = UtilTools.ReadFromFile(filePath);
            Parse(data);
        } catch (Exception ex)
        {

        }
    }

    // Parses the resource list without resolving external entities
    private static Document parseDocument(String xml) throws DocumentException
    {
        SAXReader reader = new SAXReader();
        try {
            // If the SAX parser does not support one of these features, the exception is only
            // printed and parsing proceeds with the parser's defaults.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ex)
        {
            ex.printStackTrace();
        }
        return reader.read(new StringReader(xml));
    }

    private ResNodeInfo parseOneNode(Element point,ResDownloadMgr dloadMgr)
    {
        ResNodeInfo infoNode = new ResNodeInfo();
        String nodeName = point.getName();
        String fileTail = "";
        String localDir = "";
        // Element name 't' marks a target (type 0); any other name is treated as a model (type 1).
        if (nodeName.equals("t"))
        {
            infoNode.type = 0;
            fileTail = ".target";
            localDir = dloadMgr.getResTargetsDir();
        }else
        {
            infoNode.type = 1;
            fileTail = ".adr.model";
            localDir = dloadMgr.getResModelsDir();
        }

        // A missing id, name, size or md5 attribute throws here. parseXML catches it and keeps
        // only the nodes parsed before it.
        infoNode.resId = Long.parseLong(point.attribute("id").getValue());
        infoNode.name = point.attribute("name").getValue();
        infoNode.size = Integer.parseInt(point.attribute("size").getValue());
        infoNode.md5 = point.attribute("md5").getValue();
        // For example, id 42 on a 't' element gives url ResourceDloadAddr+'42.target' and, with
        // name 'car', localName 'car.target'.
        infoNode.url = AppSetting.ResourceDloadAddr+infoNode.resId+fileTail;
        infoNode.saveDir = localDir;
        infoNode.localName = infoNode.name+fileTail;
        // backupMD5 starts equal to md5, so it still holds the expected checksum after a merge
        // clears md5.
        infoNode.backupMD5 = infoNode.md5;
        return infoNode;
    }

    private List<ResNodeInfo> parseXML(String xml)
    {
        List<ResNodeInfo> resLst = null;
        if (xml == null || xml.isEmpty()){
            resLst = new LinkedList<ResNodeInfo>();
            return resLst;
        }

        resLst = new LinkedList<ResNodeInfo>();
        ResDownloadMgr dloadMgr = AppController.GetAppController().GetResDownloadMgr();
        try {
            Document document = parseDocument(xml);
            Element rootNode = document.getRootElement();
            // Targets are collected before models, so list order follows element kind rather than
            // document order.
            List<Element> trList = rootNode.selectNodes("t");
            for(Element element : trList) {
                ResNodeInfo infoNode = parseOneNode(element,dloadMgr);
                resLst.add(infoNode);
            }

            List<Element> modelList = rootNode.selectNodes("m");
            for(Element element : modelList) {
                ResNodeInfo infoNode = parseOneNode(element,dloadMgr);
                resLst.add(infoNode);
            }

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return resLst;
    }

    private void Parse(String data)
    {
        if (data == null || data.isEmpty()){
            return;
        }

        List<ResNodeInfo> infoList = parseXML(data);
        Iterator<ResNodeInfo> it = infoList.iterator();
        while(it.hasNext()){
            ResNodeInfo info = it.next();
            Add(info.resId,info);
        }
    }
    /**
     * Differs from parseOneNode in two ways: size is optional and defaults to 0, and model
     * elements are kept only when their dev attribute is 'adr'.
     */
    private List<ResNodeInfo> parseRomoteXML(String xml)
    {
        List<ResNodeInfo> resLst = null;
        if (xml == null || xml.isEmpty()){
            resLst = new LinkedList<ResNodeInfo>();
            return resLst;
        }

        resLst = new LinkedList<ResNodeInfo>();
        ResDownloadMgr dloadMgr = AppController.GetAppController().GetResDownloadMgr();
        try {
            Document document = parseDocument(xml);
            Element rootNode = document.getRootElement();
            List<Element> trList = rootNode.selectNodes("t");
            for(Element element : trList) {
                ResNodeInfo infoNode = new ResNodeInfo();
                infoNode.type = 0;
                infoNode.resId = Long.parseLong(element.attribute("id").getValue());
                infoNode.name = element.attribute("name").getValue();
                infoNode.md5 = element.attribute("md5").getValue();
                Attribute tmpAttribute = element.attribute("size");
                if (tmpAttribute != null){
                    infoNode.size = Integer.parseInt(tmpAttribute.getValue());
                }else
                {
                    infoNode.size = 0;
                }
                infoNode.url = AppSetting.ResourceDloadAddr+infoNode.resId+".target";
                infoNode.saveDir = dloadMgr.getResTargetsDir();
                infoNode.localName = infoNode.name+".target";
                infoNode.backupMD5 = infoNode.md5;
                resLst.add(infoNode);
            }

            List<Element> modelList = rootNode.selectNodes("m");
            for(Element element : modelList) {
                // A model element without a dev attribute throws here, which ends the parse with
                // the nodes gathered so far.
                if (!element.attribute("dev").getValue().equals("adr")){
                    continue;
                }
                ResNodeInfo infoNode = new ResNodeInfo();
                infoNode.type = 1;
                infoNode.resId = Long.parseLong(element.attribute("id").getValue());
                infoNode.name = element.attribute("name").getValue();
                infoNode.md5 = element.attribute("md5").getValue();
                Attribute tmpAttribute = element.attribute("size");
                if (tmpAttribute != null){
                    infoNode.size = Integer.parseInt(tmpAttribute.getValue());
                }else
                {
                    infoNode.size = 0;
                }
                infoNode.url = AppSetting.ResourceDloadAddr+infoNode.resId+".adr.model";
                infoNode.saveDir = dloadMgr.getResModelsDir();
                infoNode.localName = infoNode.name+".adr.model";
                infoNode.backupMD5 = infoNode.md5;
                resLst.add(infoNode);
            }

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return resLst;
    }

    public void Save()
    {
        // Nodes with isFind false are dropped from the saved file. These include every node loaded
        // from the local file but absent from the merge, so saving without a merge writes an empty
        // resources element.
        String data = "<resources>";
        for(Map.Entry<Long,ResNodeInfo> p : dictObjs.entrySet()){
            if (!p.getValue().isFind){
                continue;
            }
            data+="\r\n";
            // toXMLString writes the node's current md5, so a node marked for re-download is saved
            // with an empty md5.
            data+=p.getValue().toXMLString();
        }
        data +="\r\n";
        data +="</resources>";

        try {
            // Overwrites the config file that LoadConfig read with the rebuilt text.
            BufferedWriter out = new BufferedWriter(new FileWriter(filePath));
            out.write(data);
            out.close();
        }catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public void MergeRemoteConfig(String xml)
    {
        List<ResNodeInfo> romoteList = parseRomoteXML(xml);
        MergeRemoteConfig(romoteList);
    }

    private void MergeRemoteConfig(List<ResNodeInfo> mergeLst)
    {
        // An empty or unparsable remote listing leaves every node unchanged, including isFind.
        if (mergeLst == null || mergeLst.size()<=0){
            return;
        }

        Iterator<ResNodeInfo> it = mergeLst.iterator();
        while(it.hasNext())
        {
            ResNodeInfo info = it.next();
            if (info == null){
                continue;
            }

            ResNodeInfo local = dictObjs.get(info.resId);
            // A node unknown locally is added with md5 cleared and marked not OK, while its
            // backupMD5 keeps the remote checksum from parsing.
            if (local == null){
                info.md5 = "";
                info.SetOK(false);
                dictObjs.put(info.resId,info);
                info.isFind = true;
                continue;
            }

            // A node counts as current only when the remote md5 is non-empty and equal to the
            // local one; an empty remote md5 always falls through to the re-download case.
            if (!info.md5.isEmpty() && local.md5.equals(info.md5)){
                local.SetOK(true);
                local.isFind = true;
                continue;
            }

            // Remote copy differs: mark for re-download and remember the expected md5
            local.md5 = "";
            // Example: local md5 'a1' against remote 'b2' leaves md5 '', backupMD5 'b2' and
            // checkOK false.
            local.backupMD5 = info.md5;
            local.SetOK(false);
            local.isFind = true;
        }
    }
}
