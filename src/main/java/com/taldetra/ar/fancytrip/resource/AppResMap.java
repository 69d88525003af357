/*
 * Keeps a name-keyed table of app resources read from an XML list of m elements, and reconciles it
 * with a remote list of the same form. LoadConfig reads the local file and remembers its path, and
 * SyncRomoteConfig parses a remote list and merges it. getToDloadResources then picks the found
 * entries that are not OK, and Save writes the found entries back to the path given to LoadConfig.
 * parseXML builds nodes through parseOneNode using the download manager's directories, and drops
 * any node whose file would land outside its directory.
 */
package com.taldetra.ar.fancytrip.resource;

import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.framework.UtilTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class AppResMap {
    /**
     * The path is recorded before the existence check, so Save writes there even when the file is
     * absent. A read or parse exception leaves the table as it was.
     */
    public  void LoadConfig(String configPath) {
        filePath = configPath;
        File file=new File(configPath);
        if(file.exists()) {
            try {
                String content = UtilTools.ReadFromFile(filePath);
                Parse(content);
            } catch (Exception e) {

            }
        }
    }

    /**
     * After Merge these are the new or changed remote nodes, which Merge marked not OK.
     */
    public List<ResNodeInfo> getToDloadResources() {
        List<ResNodeInfo> toDloadResources=new LinkedList<ResNodeInfo>();
        for(Map.Entry<String, ResNodeInfo>  item : dictResources.entrySet()){
            if(item.getValue().isFind&& !item.getValue().checkOK()) {
                toDloadResources.add(item.getValue());
            }
        }
        return toDloadResources;
    }
    /**
     * Entries whose isFind is false; Merge removes these from the table.
     */
    public List<ResNodeInfo> getDeleteResources() {
        List<ResNodeInfo> deleteResources=new LinkedList<ResNodeInfo>();
        for(Map.Entry<String, ResNodeInfo>  item : dictResources.entrySet()){
            if(!item.getValue().isFind) {
                deleteResources.add(item.getValue());
            }
        }
        return deleteResources;
    }

    /**
     * A later node with the same name replaces an earlier one, so a list naming a resource twice
     * keeps the last.
     */
    public void Parse(String content) {
        if(content==null||content.isEmpty())return;
        List<ResNodeInfo> infoList= parseXML(content);
        for(ResNodeInfo info:infoList) {
            dictResources.put(info.name, info);
        }
    }

    public void SyncRomoteConfig(String content) {
        if(content==null||content.isEmpty())return;
        List<ResNodeInfo> romoteConfigs= parseXML(content);
        Merge(romoteConfigs);
    }

    /**
     * Maps the type attribute onto an internal code, a file suffix and a directory. 0 becomes 101
     * with .adr.script in the scripts dir, 2 becomes 103 with .adr, and any other value becomes
     * 102 with .adr.model; both of the latter go in the models dir. A missing attribute or a
     * non-numeric type or size throws, which ends the parse in parseXML. md5 is copied to
     * backupMD5 because Merge may blank md5 before a download.
     */
    private ResNodeInfo parseOneNode(Element element,ResDownloadMgr dloadMgr) {
        ResNodeInfo infoNode = new ResNodeInfo();
        int type = Integer.parseInt(element.attribute("type").getValue());
        String extPartName;
        String localSavedDir;
        if (type == 0) {
            infoNode.type = 101;
            extPartName = ".adr.script";
            localSavedDir = dloadMgr.getResAppScriptsDir();
        } else if(type == 2) {
            infoNode.type = 103;
            extPartName = ".adr";
            localSavedDir = dloadMgr.getResModelsDir();
        } else {
            infoNode.type = 102;
            extPartName = ".adr.model";
            localSavedDir = dloadMgr.getResModelsDir();
        }
        infoNode.name = element.attribute("name").getValue();
        infoNode.size = Integer.parseInt(element.attribute("size").getValue());
        infoNode.md5 = element.attribute("md5").getValue();
        infoNode.url = AppSetting.DownloadAppResourceAddr + infoNode.name + extPartName;
        infoNode.saveDir = localSavedDir;
        infoNode.localName = infoNode.name + extPartName;
        infoNode.backupMD5 = infoNode.md5;
        return infoNode;
    }
    /**
     * A failure is printed, and the nodes gathered before it are returned, so one bad element cuts
     * the list short instead of emptying it.
     */
    private List<ResNodeInfo> parseXML(String config) {
        List<ResNodeInfo> resLst;
        if(config==null||config.isEmpty()) {
            resLst = new LinkedList<ResNodeInfo>();
            return resLst;
        }
        resLst= new LinkedList<ResNodeInfo>();
        ResDownloadMgr dloadMgr = AppController.GetAppController().GetResDownloadMgr();
        try {
            SAXReader reader = new SAXReader();
            // 不解析外部实体
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document document = reader.read(new StringReader(config));
            Element root = document.getRootElement();
            // Only direct m children of the root are read; other elements are ignored.
            List<Element> modelList = root.selectNodes("m");
            for(Element element:modelList){
                ResNodeInfo infoNode = parseOneNode(element,dloadMgr);
                if (!isInsideDir(infoNode.saveDir, infoNode.localName)) {
                    continue;
                }
                resLst.add(infoNode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resLst;
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first; the trailing
     * separator keeps a sibling such as models2 from matching models. For dir /r/models/ and name
     * ../x.adr the path resolves to /r/x.adr, and the node is dropped.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(dir + name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes type minus 101, so 101, 102 and 103 go out as 0, 1 and 2; a listed type such as 5 was
     * stored as 102 and comes back as 1. Only found entries are written, and the file is
     * overwritten whole. An entry whose download has not finished still has the md5 that Merge
     * blanked.
     */
    public void Save() {
        String content = "<resources>";
        for(Map.Entry<String, ResNodeInfo>  item : dictResources.entrySet() ){
            ResNodeInfo currentNode = item.getValue();
            if(currentNode.isFind){
                String line_config="<m name=\""+currentNode.name +"\" type=\""+(currentNode.type -101)+"\" md5=\""+currentNode.md5+"\" size=\""+currentNode.size +"\"/>";
                content = content + "\r\n" + line_config;
            }
        }
        content = content + "\r\n</resources>";
        try {
            BufferedWriter out =     new BufferedWriter(new FileWriter(filePath));
            out.write(content);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * True when no found entry fails its own check; an empty table counts as OK.
     */
    public boolean checkOK() {
        for(Map.Entry<String, ResNodeInfo>  item : dictResources.entrySet() ){
            if(!item.getValue().checkOK()&&item.getValue().isFind) {
                return false;
            }
        }
        return true;
    }
    /**
     * A remote node that is new, or whose md5 differs from the stored one, replaces the entry. It
     * is marked not OK with md5 blanked, so Save records no checksum until a completed download
     * restores md5 from backupMD5. An equal md5 keeps the local node and marks it OK. Every entry
     * whose isFind is still false after the loop is removed.
     */
    public void Merge(List<ResNodeInfo> mergeLst) {
        for(ResNodeInfo node:mergeLst) {
            if(node==null)continue;
            ResNodeInfo localNode = dictResources.get(node.name);
            if(localNode==null) {
                node.SetOK(false);
                node.md5="";
                dictResources.put(node.name, node);
                node.isFind=true;
                continue;
            }
            if(!localNode.md5.equals(node.md5)) {
                node.SetOK(false);
                node.md5="";
                dictResources.put(node.name, node);
                node.isFind=true;
                continue;
            }
            localNode.SetOK(true);
            localNode.isFind=true;
        }
        List<ResNodeInfo> delObjs =getDeleteResources();
        for(ResNodeInfo node:delObjs) {
            dictResources.remove(node.name);
        }
    }
    private Map<String, ResNodeInfo> dictResources=new HashMap<String,ResNodeInfo>();
    private String filePath="";
}
