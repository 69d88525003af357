package com.taldetra.ar.fancytrip.resource;

import static org.junit.Assert.*;

import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ResMapTest {
    private final ResDownloadMgr mgr = AppController.GetAppController().GetResDownloadMgr();

    private String write(String name, String xml) throws Exception {
        File f = new File(mgr.getResRootDir(), name);
        Files.write(f.toPath(), ("<resources>" + xml + "</resources>").getBytes("UTF-8"));
        return f.getPath();
    }

    /** Where a node is fetched from and stored, and the md5 state. */
    private static String where(ResNodeInfo n) {
        return n.url + " " + n.saveDir + n.localName + " " + n.checkOK() + " " + n.md5 + "|" + n.backupMD5;
    }

    @Test
    public void arCatalogueMergeMarksChangedAndNewNotOkAndSavesOnlyListedEntries() throws Exception {
        String path = write("r.cfg", "<t id=\"1\" name=\"same\" md5=\"aa\" size=\"1\"/>"
                + "<m id=\"2\" name=\"changed\" md5=\"bb\" size=\"2\"/><m id=\"3\" name=\"gone\" md5=\"cc\" size=\"3\"/>");
        ResMap map = new ResMap();
        map.LoadConfig(path);
        map.MergeRemoteConfig("<resources><t id=\"1\" name=\"same\" md5=\"aa\"/>"
                + "<m id=\"2\" name=\"changed\" md5=\"b2\" dev=\"adr\"/><m id=\"4\" name=\"fresh\" md5=\"dd\" dev=\"adr\"/>"
                + "<m id=\"5\" name=\"ios\" md5=\"ee\" dev=\"ios\"/></resources>");
        String addr = AppSetting.ResourceDloadAddr, models = mgr.getResModelsDir();
        assertEquals(addr + "1.target " + mgr.getResTargetsDir() + "same.target true aa|aa", where(map.find(1)));
        assertEquals(addr + "2.adr.model " + models + "changed.adr.model false |b2", where(map.find(2)));
        assertEquals(addr + "4.adr.model " + models + "fresh.adr.model false |dd", where(map.find(4)));
        assertEquals(addr + "3.adr.model " + models + "gone.adr.model false cc|cc", where(map.find(3)));
        assertNull(map.find(5));

        map.Save();
        ResMap reloaded = new ResMap();
        reloaded.LoadConfig(path);
        assertEquals(3, reloaded.size());
        assertNull(reloaded.find(3));
    }

    @Test
    public void appCatalogueSyncQueuesChangedAndNewSkipsPathsOutsideItsDir() throws Exception {
        String path = write("a.xml", "<m name=\"same\" type=\"0\" md5=\"aa\" size=\"1\"/>"
                + "<m name=\"changed\" type=\"1\" md5=\"bb\" size=\"2\"/><m name=\"gone\" type=\"2\" md5=\"cc\" size=\"3\"/>");
        AppResMap map = new AppResMap();
        map.LoadConfig(path);
        map.SyncRomoteConfig("<resources><m name=\"same\" type=\"0\" md5=\"aa\" size=\"1\"/>"
                + "<m name=\"changed\" type=\"1\" md5=\"b2\" size=\"2\"/><m name=\"fresh\" type=\"2\" md5=\"dd\" size=\"4\"/>"
                + "<m name=\"../evil\" type=\"0\" md5=\"ee\" size=\"1\"/></resources>");
        Set<String> todo = new TreeSet<>();
        for (ResNodeInfo n : map.getToDloadResources()) todo.add(where(n));
        String files = AppSetting.DownloadAppResourceAddr, models = mgr.getResModelsDir();
        assertEquals("[" + files + "changed.adr.model " + models + "changed.adr.model false |b2, "
                + files + "fresh.adr " + models + "fresh.adr false |dd]", todo.toString());
        assertFalse(map.checkOK());

        map.Save();
        String saved = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        assertTrue(saved, saved.contains("<m name=\"same\" type=\"0\" md5=\"aa\" size=\"1\"/>"));
        assertTrue(saved, saved.contains("<m name=\"fresh\" type=\"2\" md5=\"\" size=\"4\"/>"));
        assertFalse(saved, saved.contains("gone"));
    }
}
