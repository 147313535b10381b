/*
 * Reads an InputStream to its end, either into one byte array or into a file, using a
 * caller-chosen chunk size. readInputStream keeps each read in its own BytesInfo chunk and
 * concatenates the chunks once the stream reports -1. saveInputStreamToFile writes each read
 * through a BufferedOutputStream. Neither method closes the input stream, so the caller owns it.
 */
package com.minelix.library.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StreamTool {
	private final String TAG = "StreamTool";
	/**
	 * One read's buffer plus the count of bytes actually filled, since a read may return fewer
	 * than maxLength bytes.
	 */
	static class BytesInfo{
		public byte[] buf;
		public int length;
		public int maxLength;
		public BytesInfo(int maxLen){
			buf = new byte[maxLen];
			length = 0;
			maxLength = maxLen;
		}
	}

    // It is not efficient at all
    public static byte[] readInputStream(InputStream in, int bufferLength) throws IOException {
        int len=0;
        ArrayList<BytesInfo> bufList = new ArrayList<BytesInfo>();
        int totalLength = 0;
        BytesInfo bf = null;
        while(true){
            bf = new BytesInfo(bufferLength);
            // bufferLength must be positive. Every read, short or full, is kept as a chunk with
            // its real length, and only -1 ends the loop.
            len = in.read(bf.buf);
            if(len == -1){
                break;
            } else if(len<bufferLength) {
                bf.length = len;
                bufList.add(bf);
            }else{
                bf.length = len;
                bufList.add(bf);
            }
        }

        // merge data
        for(BytesInfo a : bufList){
            totalLength+=a.length;
        }

        // The second pass copies each chunk's filled part back to back, reusing totalLength as the
        // write offset.
        byte[] data = new byte[totalLength];
        totalLength = 0;
        for(BytesInfo a : bufList){
            System.arraycopy(a.buf,0,data,totalLength,a.length);
            totalLength+=a.length;
        }
        return data;
    }


    public static byte[] readInputStream(InputStream in) throws IOException {
        return readInputStream(in, 2*1024);
    }

    public static long saveInputStreamToFile(InputStream in, String filepath, int bufferLength) throws IOException {
        long totalLenSaved = 0;
        FileOutputStream out = null;

        try {
            // FileOutputStream replaces any existing file at filepath.
            out = new FileOutputStream(new File(filepath));
            BufferedOutputStream bout = new BufferedOutputStream(out);

            byte[] buf = new byte[bufferLength];

            int len = 0;
            while(true){
                len = in.read(buf);
                if(len == -1){
                    break;
                }else{
                    bout.write(buf, 0, len);
                    totalLenSaved += len;
                }
            }

            bout.flush();
            bout.close();
            out.close();

        } catch (Exception e) {
            // I/O failures are printed and swallowed, so the caller gets the count written so far
            // instead of an exception.
            e.printStackTrace();
        } finally {
            // Closes out on the failure path; after success it is already closed, and closing
            // again has no effect.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return totalLenSaved;
    }

    public static long saveInputStreamToFile(InputStream in, String filepath) throws IOException {
        return saveInputStreamToFile(in, filepath, 8*1024);
    }
}
