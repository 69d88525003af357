/*
 * Runs on its own thread and downloads a batch of resource nodes one after another, each into a
 * temporary file inside the node's save directory. setDownloadList copies the caller's list, sums
 * the expected sizes and starts the thread, so it can be called at most once per instance, because
 * Thread.start throws on a second call. run walks the copy until it is exhausted or Stop clears
 * isRunning. startDownloadFile streams each body to disk and reports batch-wide byte progress and
 * per-file results to the listener on this download thread.
 */
package com.taldetra.ar.fancytrip.resource;

import com.taldetra.ar.fancytrip.framework.UtilTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ResDownloadTask extends Thread {

    /**
     * Both callbacks run on the download thread. dloadProcess receives the bytes received so far
     * across the whole batch against the summed expected sizes, not per-file values.
     */
    public interface ResDownloadListener{
        public void dloadProcess(long current,long total);
        public void dloadFileComplete(ResNodeInfo resInfo,boolean succed, boolean isLast);
    }

    private boolean isRunning = false;
    private List<ResNodeInfo> downloadList = null;
    private ResDownloadListener listener;
    private int total;
    /**
     * Accumulates over every file in the batch and is reset only by setDownloadList.
     */
    private long currentDloadSize = 0;
    private long totalDloadSize = 0;

    public ResDownloadTask()
    {
        super();
    }

    public void setDownloadList(List<ResNodeInfo> _list,ResDownloadListener _listener)
    {
        downloadList = new LinkedList<ResNodeInfo>();
        downloadList.addAll(_list);
        total = downloadList.size();
        listener = _listener;
        totalDloadSize = 0;
        currentDloadSize = 0;
        for (ResNodeInfo item: downloadList)
        {
            // The total comes from the nodes' size values, not from the server, so reported
            // progress follows those numbers: sizes 1000 and 3000 give 4000, and finishing the
            // first file reports 1000 of 4000.
            totalDloadSize += item.size;
        }

        isRunning = true;
        this.start();
    }

    private void startDownloadFile(ResNodeInfo resNode,int currentNum)
    {
        // Only this short name, not the full path, is stored in tmpFileName on success; saveDir is
        // prepended below to form the real file path.
        String localFileName = resNode.localName+".download."+ UtilTools.GetTickCount();
        URL url = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // isLast is true when this is the total-th file counted by run.
        boolean isLast = true?currentNum == total : false;
        try {
            url = new URL(resNode.url);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            inputStream = urlConn.getInputStream();
            if (inputStream == null){
                if (listener!=null){
                    listener.dloadFileComplete(resNode,false,isLast);
                }
                return;
            }

            String tmpFile = resNode.saveDir+localFileName;
            File tmpFileHandler = new File(tmpFile);
            // Rejects a localName whose canonical location is not directly inside saveDir, such as
            // one containing a separator or '..'. The IOException lands in the catch below and is
            // reported as a failed file.
            if (!isDirectlyInDir(resNode.saveDir, tmpFileHandler)) {
                throw new IOException("Invalid resource file name: " + resNode.localName);
            }
            tmpFileHandler.createNewFile();
            outputStream = new FileOutputStream(tmpFileHandler);
            if (outputStream == null) {
                if (listener!=null){
                    listener.dloadFileComplete(resNode,false,isLast);
                }
                return;
            }

            byte[] buf = new byte[4096];
            int readLenth = 0;
            // read returns -1 at end of stream, which ends the loop; each chunk length is added to
            // the shared counter before the progress callback.
            while ((readLenth = inputStream.read(buf)) >= 0){
                outputStream.write(buf,0,readLenth);
                outputStream.flush();

                currentDloadSize += readLenth;
                if (listener!=null) {
                    listener.dloadProcess(currentDloadSize, totalDloadSize);
                }
            }

            resNode.tmpFileName = localFileName;
            if (listener!=null){
                listener.dloadFileComplete(resNode,true,isLast);
            }

            Thread.sleep(10);
        } catch (Exception ex)
        {
            if (listener!=null){
                listener.dloadFileComplete(resNode,false,isLast);
            }
            ex.printStackTrace();
        }finally {
            try {
                if (outputStream != null) outputStream.close();
                // Closing the body releases the connection's socket.
                if (inputStream != null) inputStream.close();
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appending 'x' and taking the parent gives the canonical directory that saveDir plus a name
     * resolves into, whether or not saveDir ends with a separator: '/data/res/' yields '/data/res'
     * and '/data/res' yields '/data', matching the plain concatenation used for the temporary
     * path.
     */
    private static boolean isDirectlyInDir(String saveDir, File file) throws IOException
    {
        File expectedParent = new File(saveDir + "x").getCanonicalFile().getParentFile();
        File actualParent = file.getCanonicalFile().getParentFile();
        return expectedParent != null && expectedParent.equals(actualParent);
    }

    public void Stop()
    {
        // Only clears the flag, so a file already downloading runs to completion and the loop
        // stops before the next one.
        isRunning = false;
    }

    @Override
    public void run() {
        super.run();
        // Nothing is reported to the listener when the list is empty.
        if (downloadList == null || downloadList.size()<=0){
            return;
        }
        int currentNum = 1;
        Iterator<ResNodeInfo> it = downloadList.iterator();
        while(isRunning && it.hasNext()) {
            ResNodeInfo info = it.next();
            // Skipped entries do not advance currentNum, though total counted them.
            if (info == null || info.url.isEmpty()){
                continue;
            }

            startDownloadFile(info,currentNum);
            currentNum++;
        }

        isRunning = false;
        downloadList.clear();
    }
}
