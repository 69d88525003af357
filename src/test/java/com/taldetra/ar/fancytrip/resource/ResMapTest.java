/*
 * Exercises the resource download manager and its two catalogues. write() puts a config file in
 * the resource root, wrapped in a resources element, and where() sums up a node as "url path
 * checkOK md5|backupMD5". The download test serves one zip from a local HttpServer, whole and cut
 * in half, and waits for the manager to finish. The catalogue tests merge or sync a remote XML
 * into a loaded one, then check which nodes are OK or queued and what Save() writes back.
 */
package com.taldetra.ar.fancytrip.resource;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResMapTest {
    /**
     * All tests share the application's manager, so paths like getResTargetsDir() match what the
     * catalogues compute.
     */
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
    public void setupLeavesTheFilesDirToTheAppAlone() throws Exception {
        Path dir = AppController.GetAppController().getFilesDir().toPath();
        // Widened first, so the check below fails unless OnInit narrows the files dir back to the
        // owner.
        Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwxr-xr-x"));
        new ResDownloadMgr().OnInit();
        // OnInit works on its own schedule, so the test polls until the permissions read
        // rwx------.
        assertTrue(Settle.until(() -> PosixFilePermissions.toString(Files.getPosixFilePermissions(dir)).equals("rwx------")));
    }

    /** A downloaded zip unpacks into folders it holds no entry for; one cut short stays not OK with its old checksum. */
    @Test
    public void zipUnpacksIntoItsFoldersAndACutOneStaysNotOk() throws Exception {
        byte[] data = new byte[8000];
        // The fixed seed gives the same random content each run, so the unpacked file can be
        // compared byte for byte.
        new Random(1).nextBytes(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The zip has no entry for the card folder itself, so unpacking must create that
            // folder.
            zip.putNextEntry(new ZipEntry("card/card.dat"));
            zip.write(data);
        }
        byte[] whole = bytes.toByteArray();
        // Port 0 lets the system choose a free port, which is then read back from
        // server.getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A path ending in "cut" gets half the bytes, with a matching length header, so the
            // transfer ends normally but holds a broken zip.
            int n = ex.getRequestURI().getPath().endsWith("cut") ? whole.length / 2 : whole.length;
            ex.sendResponseHeaders(200, n);
            ex.getResponseBody().write(whole, 0, n);
            ex.close();
        });
        server.start();
        List<ResNodeInfo> nodes = new ArrayList<>();
        for (String name : new String[]{"whole", "cut"}) {
            ResNodeInfo n = new ResNodeInfo();
            n.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
            n.saveDir = mgr.getResTargetsDir() + name + File.separator;
            new File(n.saveDir).mkdirs();
            n.localName = name + ".target";
            n.backupMD5 = "new";
            nodes.add(n);
        }
        // A one-element array lets the anonymous listener set the flag that the test polls.
        boolean[] done = {false};
        try {
            mgr.StartDownloadResource(nodes, new UIResTaskHandler.UIResTaskListener() {
                public void dloadFileComplete(ResNodeInfo resNode, boolean succed) {}
                public void dloadProcess(long current, long total) {}
                public void dloadComplete(ResDownloadTask task) { done[0] = true; }
            });
            assertTrue(Settle.until(() -> done[0]));
        } finally {
            // The server is stopped even when the wait fails.
            server.stop(0);
        }
        assertTrue(nodes.get(0).checkOK());
        // The entry is unpacked under the node's saveDir.
        assertArrayEquals(data, Files.readAllBytes(new File(nodes.get(0).saveDir, "card/card.dat").toPath()));
        // The cut download fails its check and keeps an empty md5.
        assertFalse(nodes.get(1).checkOK());
        assertEquals("", nodes.get(1).md5);
    }

    @Test
    public void arCatalogueMergeMarksChangedAndNewNotOkAndSavesOnlyListedEntries() throws Exception {
        // Local catalogue: id 1 keeps its md5, id 2 gets a new one, and id 3 is missing from the
        // remote.
        String path = write("r.cfg", "<t id=\"1\" name=\"same\" md5=\"aa\" size=\"1\"/>"
                + "<m id=\"2\" name=\"changed\" md5=\"bb\" size=\"2\"/><m id=\"3\" name=\"gone\" md5=\"cc\" size=\"3\"/>");
        ResMap map = new ResMap();
        map.LoadConfig(path);
        // Remote entries marked dev "ios" are ignored; the others are merged.
        map.MergeRemoteConfig("<resources><t id=\"1\" name=\"same\" md5=\"aa\"/>"
                + "<m id=\"2\" name=\"changed\" md5=\"b2\" dev=\"adr\"/><m id=\"4\" name=\"fresh\" md5=\"dd\" dev=\"adr\"/>"
                + "<m id=\"5\" name=\"ios\" md5=\"ee\" dev=\"ios\"/></resources>");
        String addr = AppSetting.ResourceDloadAddr, models = mgr.getResModelsDir();
        // A t entry maps to the targets dir with a ".target" name. An m entry maps to the models
        // dir with a ".adr.model" name, and its URL is built from the id rather than the name. An
        // unchanged md5 keeps the node OK.
        assertEquals(addr + "1.target " + mgr.getResTargetsDir() + "same.target true aa|aa", where(map.find(1)));
        // A changed or new entry has its md5 cleared and the remote md5 held as backupMD5, so it
        // counts as not OK until downloaded.
        assertEquals(addr + "2.adr.model " + models + "changed.adr.model false |b2", where(map.find(2)));
        assertEquals(addr + "4.adr.model " + models + "fresh.adr.model false |dd", where(map.find(4)));
        // An entry missing from the remote stays in memory with its old md5, but is not OK.
        assertEquals(addr + "3.adr.model " + models + "gone.adr.model false cc|cc", where(map.find(3)));
        assertNull(map.find(5));

        map.Save();
        ResMap reloaded = new ResMap();
        reloaded.LoadConfig(path);
        // Save writes only the entries the remote listed: the unchanged, changed and new ones. The
        // dropped id 3 is gone after reloading.
        assertEquals(3, reloaded.size());
        assertNull(reloaded.find(3));
    }

    @Test
    public void appCatalogueSyncQueuesChangedAndNewSkipsPathsOutsideItsDir() throws Exception {
        String path = write("a.xml", "<m name=\"same\" type=\"0\" md5=\"aa\" size=\"1\"/>"
                + "<m name=\"changed\" type=\"1\" md5=\"bb\" size=\"2\"/><m name=\"gone\" type=\"2\" md5=\"cc\" size=\"3\"/>");
        AppResMap map = new AppResMap();
        map.LoadConfig(path);
        // The "../evil" name points outside the models dir and must not be queued.
        map.SyncRomoteConfig("<resources><m name=\"same\" type=\"0\" md5=\"aa\" size=\"1\"/>"
                + "<m name=\"changed\" type=\"1\" md5=\"b2\" size=\"2\"/><m name=\"fresh\" type=\"2\" md5=\"dd\" size=\"4\"/>"
                + "<m name=\"../evil\" type=\"0\" md5=\"ee\" size=\"1\"/></resources>");
        // The TreeSet sorts the summaries, so the comparison does not depend on queue order.
        Set<String> todo = new TreeSet<>();
        for (ResNodeInfo n : map.getToDloadResources()) todo.add(where(n));
        String files = AppSetting.DownloadAppResourceAddr, models = mgr.getResModelsDir();
        // Only the changed and new entries are queued. Type 1 gets ".adr.model" and type 2 gets
        // ".adr", both under the models dir, each with an empty md5 and the remote md5 as backup.
        assertEquals("[" + files + "changed.adr.model " + models + "changed.adr.model false |b2, "
                + files + "fresh.adr " + models + "fresh.adr false |dd]", todo.toString());
        // The catalogue is not OK while downloads are pending.
        assertFalse(map.checkOK());

        map.Save();
        String saved = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        assertTrue(saved, saved.contains("<m name=\"same\" type=\"0\" md5=\"aa\" size=\"1\"/>"));
        // A new entry is saved with an empty md5 until it is downloaded, and entries the remote
        // dropped are not written.
        assertTrue(saved, saved.contains("<m name=\"fresh\" type=\"2\" md5=\"\" size=\"4\"/>"));
        assertFalse(saved, saved.contains("gone"));
    }
}
