/*
 * Base for background tasks that work with a device over FTP and over a separate line-based query
 * socket. Subclasses call openConnection to create a fresh FTPClient, connect, log in and set
 * passive mode. They then use the directory helpers, which change the server's working directory
 * as a side effect, and finish with disconnect. setCancled raises a flag and aborts the running
 * FTP command from a new thread, apart from the thread that is blocked in the transfer.
 * checkIfLeftSizeEnough opens its own socket to ask the device for storage figures.
 */
package com.minelix.solo.fileManageTask;

import android.os.AsyncTask;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.OnGetSocketFactoryListener;
import com.minelix.solo.R;
import com.minelix.solo.fileManageUnity.TrackFileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public abstract class BaseTask extends AsyncTask<Object, Integer, Object> {
    /**
     * Set only by setCancled and never reset here; subclasses read it through operationIsCancled.
     */
    protected boolean mIsCancled = false;
    /**
     * Replaced on every openConnection call and null before the first one.
     */
    protected FTPClient ftpClient;
    protected String TAG = "BaseTask";//for Log
    /**
     * Read timeout in milliseconds for the storage-query socket in checkIfLeftSizeEnough.
     */
    protected int CONNECT_TIME_OUT = 30000;//30s超时
    /**
     * Written by checkIfLeftSizeEnough as the reported storage value divided by 1024.
     */
    protected long mDeviceAvaiSize = 0;//设备可用磁盘空间
    protected AppContext mAppContext = AppContext.getInstance();

    /**
     * Returns the login result; any IOException from connect or login is caught and leaves the
     * result false. The socket factory has to be set before connect for it to be used on this
     * connection.
     */
    protected boolean openConnection() {
        this.ftpClient = new FTPClient();
        ftpClient.setConnectTimeout(30000);
        boolean reply = false;
        try {
            Log.d("lyx test","go into ftp connect now");

            OnGetSocketFactoryListener listener = AppContext.getInstance().mOnGetSocketFactoryListener;
            if(listener != null && listener.onGetSocketFactory() != null) {
                ftpClient.setSocketFactory(listener.onGetSocketFactory());
            }
            ftpClient.connect(mAppContext.mQueryIpAddr, AppContext.FTP_PORT);
            // The 20 s read timeout is applied after connect, to the control connection now open.
            ftpClient.setSoTimeout(20000);
            ftpClient.setControlEncoding("UTF-8");        //支持中文
            ftpClient.setAutodetectUTF8(true);            //自动识别编码

            reply = ftpClient.login(AppContext.FTP_USER, AppContext.FTP_PASSWD);

            // Runs even when login failed; it only sets the client's mode for later data
            // connections.
            ftpClient.enterLocalPassiveMode();    //被动模式
            System.out.println("#Basetaks_ResultConnection: " + reply);


        } catch (IOException e) {
            e.printStackTrace();
        }

        return reply;
    }

    public boolean operationIsCancled() {
        return mIsCancled;
    }

    public void setCancled() {
        mIsCancled = true;

        // 在后台线程中中止当前的FTP操作
        new Thread() {
            public void run() {
                // Reads the field once into a local so the abort targets one client even if
                // openConnection replaces ftpClient meanwhile.
                FTPClient client = ftpClient;
                if(client != null) {
                    try {
                        if(client.isConnected()) {
                            Log.d("base task", "abort current operation now");
                            client.abort();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("BaseTask","error = "+e.toString());
                    }

                }
            }
        }.start();
    }



    /**
     * On success the server's working directory is left at directoryName. Returns false with no
     * client, on any reply other than FILE_ACTION_OK, or on an I/O error.
     */
    public boolean checkIfDirectoryExsit(String directoryName) {
        // 切换到传入的目录，成功则说明目录存在
        if(ftpClient != null) {
            try {
                if(ftpClient.cwd(directoryName) == FTPReply.FILE_ACTION_OK) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * The name is converted through FtpTaskUtil before it is sent. The result reports only whether
     * the directory existed before the call, so it is still false after autoCreate makes it;
     * makeDirectory's own result is not used.
     */
    public boolean checkDir(String dirName, boolean autoCreate) {
        boolean ret = false;
        ret = checkIfDirectoryExsit(FtpTaskUtil.getStringUtf8ToISO8859(dirName));
        if(!ret && autoCreate) {
            try {
                String isoDirName = FtpTaskUtil.getStringUtf8ToISO8859(dirName);
                ftpClient.makeDirectory(new String(isoDirName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }


    // 搜索TrackFileList的各个文件获取手机文件总共的大小
    protected long getPhoneTotalFileSize(ArrayList<TrackFileInfo> trackFileList) {
        // Returns -1 for an empty list or if any file cannot be opened or read, otherwise the sum
        // of available() over the files; two files of 1000 and 2500 bytes give 3500.
        if (trackFileList.size() <= 0) {
            return -1;
        }

        long totalsize = 0;

        for (TrackFileInfo track : trackFileList) {
            File file = new File(track.trackUrl);
            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    totalsize = totalsize + fis.available();
                } finally {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return totalsize;
    }

    /**
     * Changes into currDir and returns its listing; returns null when currDir is null, there is no
     * client, the change fails or an I/O error occurs.
     */
    protected FTPFile[] checkIfDirectory(String currDir) {

        if (currDir == null) {
            return null;
        }
        if (ftpClient != null) {
            try {
                if (ftpClient.cwd(currDir) == FTPReply.FILE_ACTION_OK) {
                    FTPFile[] ftpFIleList = ftpClient.listFiles();
                    return ftpFIleList;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * 根据解析字符串的规则，把原串改为键值对形式的表示。
     *
     * @param input 需要解析的字符串,以':'作为分割符
     * @return 整串解析完成时返回键值对，否则返回null
     */
    HashMap<String, String> parseResponse(String input)
    {
        HashMap<String, String> oTable = new HashMap<String, String>();

        boolean bComplete = false;
        int last_idx = 0;
        int idx = 0;
        // Each pair runs from last_idx to the next ':', split at the next '='. For "S0=a b:S1=c
        // d:", the first pass gives key "S0" and value "a b" and sets last_idx to 7. The second
        // gives "S1" and "c d" and reaches the end, so the map is returned. An empty input or text
        // after the last ':' returns null.
        while (-1 != (idx = input.indexOf(':', last_idx)))
        {
            int equalIdx = input.indexOf('=', last_idx);
            if (equalIdx < 0)
            {
                break;
            }

            String key = input.substring(last_idx, equalIdx);
            String value = input.substring(equalIdx + 1, idx);
            oTable.put(key, value);
            last_idx = idx + 1;
            if (last_idx >= input.length()){
                // 只有解析到串尾才算成功
                bComplete = true;
                break;
            }
        }

        if(bComplete == false)
        {
            return null;
        }

        return oTable;
    }


    /**
     * Returns false only when the device reports too little room for fileSize on the storage named
     * by the path's first segment. Other storage names, a missing or unparsable reply and I/O
     * errors all leave it true.
     */
    boolean checkIfLeftSizeEnough(String dirName, long fileSize) {

        //测试下设备剩余空间
        if (dirName.startsWith("//")) {
            dirName = dirName.replace("//", "");
        } else if (dirName.startsWith("/")) {
            dirName = dirName.substring(1);
        }

        // With no further '/', the whole remaining name is the storage segment.
        int flag = dirName.indexOf("/");
        if(flag == -1){
            flag = dirName.length();
        }

        String storage = dirName.substring(0,flag);


        String storageID = null;
        // Internal storage maps to key S0, and "usbN" maps to "SN", so "usb2" gives "S2".
        if(storage.equals(mAppContext.getString(R.string.device_internal))){
            storageID = "S0";
        } else if(storage.startsWith("usb")){
            storageID = "S"+ storage.replace("usb", "");
        } else{
            return true;//其他存储不做剩余空间校验
        }

        Log.d(TAG, "check Storage " + storageID + " check filesize " + fileSize);

        boolean bOk = true;
        Socket sock = null;
        PrintWriter out = null;
        BufferedReader in = null;
        OnGetSocketFactoryListener listener = null;
        try
        {
            listener = AppContext.getInstance().mOnGetSocketFactoryListener;
            sock = new Socket();
            sock.setSoTimeout(CONNECT_TIME_OUT);//ms
            // The socket goes to the listener's bindSocket before connect, so any binding applies
            // to this connection.
            if (listener != null) {
                listener.bindSocket(sock);
            }
            sock.connect(new InetSocketAddress(AppContext.getInstance().mAddrDevice.getHostAddress(), AppContext.mQueryPort));

            sock.setKeepAlive(false);

            out = new PrintWriter(sock.getOutputStream());
            in = new BufferedReader( new InputStreamReader(sock.getInputStream()));

            // Sends one query line and reads one reply line, which must have the key=value: form
            // that parseResponse accepts.
            out.write("m read=storage:\n");
            out.flush();

            String input = in.readLine();
            HashMap<String, String> oTable = input == null ? null : parseResponse(input);
            if (oTable != null)
            {
                String field = oTable.get(storageID);
                if(field != null)
                {
                    // The storage field must split into exactly two space-separated parts, the
                    // second being the number; any other count leaves bOk true.
                    String[] list = field.split(" ");
                    if(list.length == 2)
                    {
                        long value = Long.parseLong(list[1]);
                        // The check compares value*1024 with fileSize; a value of 2048 gives
                        // 2097152, so a 3000000-byte file fails, and mDeviceAvaiSize becomes 2.
                        mDeviceAvaiSize = value/1024;
                        if(value*1024 < fileSize) {
                            bOk = false;
                        }
                    }
                }
            }

            sock.close();

            return bOk;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(sock != null) {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    sock.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bOk;

    }



    /**
     * logout runs first and disconnect runs in finally, so the connection is closed even if logout
     * throws; the IOException is then caught and printed. openConnection must have run first, or
     * ftpClient is null.
     */
    protected void disconnect() {
        try {
            System.out.println("#BaseTask_Disconnect");
            try {
                ftpClient.logout();
            } finally {
                ftpClient.disconnect();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
