/*
 * Parses an XML document into DuplicateBridge entries keyed by their "o" element id. Each bridge
 * collects the ResNodeInfo objects of its "t" and then "m" children, as found in the download
 * manager's resource map. External entities resolve to empty input, and any exception ends parsing
 * silently, keeping only the bridges added before it.
 */
package com.taldetra.ar.fancytrip.model.pool;

import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.framework.ObjHashSet;
import com.taldetra.ar.fancytrip.model.bridges.DuplicateBridge;
import com.taldetra.ar.fancytrip.resource.ResMap;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DuplicatePool extends ObjHashSet<DuplicateBridge>{

    public void Parse(String content){
        if(content==null||content.isEmpty()){
            return;
        }

        ResMap resMap = AppController.GetAppController().GetResDownloadMgr().getResMap();

        Document document = null;
        try {
            SAXReader reader = new SAXReader();
            // 不解析外部实体
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            document = reader.read(new StringReader(content));

            Element rootNode = document.getRootElement();

            // Only direct "o" children of the root are read, and each becomes one bridge.
            List<Element> orgList = rootNode.selectNodes("o");
            for ( Element e : orgList ) {
                // A missing id attribute or a non-numeric value throws, and the catch below stops
                // the whole parse at this point.
                long orgId = Long.parseLong( e.attribute("id").getValue() );
                DuplicateBridge bridge = new DuplicateBridge();
                bridge.id = orgId;

                List<Element> targetList = e.selectNodes("t");
                for ( Element e1 : targetList ) {
                    long idValue = Long.parseLong( e1.attribute("id").getValue() );
                    ResNodeInfo currentNode = resMap.find(idValue);
                    // Ids the resource map does not know are printed and skipped, so a bridge can
                    // end up with fewer resources than the XML lists.
                    if ( currentNode == null )
                    {
                        System.out.println("ResReferenceMap Error --->>>> " + idValue); continue;
                    }
                    bridge.resources.add(currentNode);
                }

                // Model resources are appended after target resources in the same list, so the "t"
                // entries always come first.
                List<Element> modelList = e.selectNodes("m");
                for ( Element e1 : modelList ) {
                    long idValue = Long.parseLong( e1.attribute("id").getValue() );
                    ResNodeInfo currentNode = resMap.find(idValue);
                    if ( currentNode == null )
                    {
                        System.out.println("ResReferenceMap Error --->>>> " + idValue); continue;
                    }
                    bridge.resources.add(currentNode);
                }

                Add(bridge.id,bridge);
            }
        } catch (Exception e) {
        }
    }

}
