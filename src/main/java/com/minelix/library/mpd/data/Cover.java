/*
 * Describes one embedded cover image and turns its bytes into a Bitmap. parse is fed one key/value
 * line at a time: metadata keys fill the fields, and the Data key reads exactly Length raw bytes
 * from the supplied stream, so Length must arrive before Data. getBitmapFromData then decodes
 * those bytes. It first measures the image if width or height is 0, and it downsamples by a power
 * of two when a desired size was set through the two setters beforehand.
 */
package com.minelix.library.mpd.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class Cover implements Serializable {
    private static final String TAG = "Cover";

    public int type;
    public String mimeType;
    public String description;
    public int width;
    public int height;
    public int depth;
    public int colors;
    public long dataLength;
    public byte[] data;

    /**
     * Bytes actually read for the last Data key; getBitmapFromData refuses to decode unless this
     * equals dataLength.
     */
    private int readedDataLength;

    /**
     * Indexed by type, e.g. type 3 gives Front cover; getTypeName maps any index outside 0..20 to
     * unknown.
     */
    static final String CoverTypeName[] = {"Other", "file icon", "Other file icon",
            "Front cover", "Back cover", "Leaflet page", "Media",
            "Lead artist/lead performer/soloist", "Artist/performer", "Conductor",
            "Band/Orchestra", "Composer", "Lyricist/text writer",
            "Recording Location", "During recording", "During performance",
            "Movie/video screen capture", "A bright coloured fish", "Illustration",
            "Band/artist logotype", "Publisher/Studio logotype"};

    /**
     * -1 is the fallback passed when parsing Type, and any negative value shows as unknown.
     */
    public String getTypeName() {
        return type < 0 || type >= CoverTypeName.length ? "unknown": CoverTypeName[type];
    }

    /**
     * Returns false for null or empty keys, for unknown keys, and when Data cannot be read in
     * full; the metadata keys always succeed.
     */
    public boolean parse(String key, String value, InputStream inputStream) {
        if (key == null || key.isEmpty()) {
            return false;
        }

        if (key.compareTo("Type") == 0) {
            type = Utils.toInt(value, -1);
        }else if (key.compareTo("MIME") == 0) {
            mimeType = value;
        }else if (key.compareTo("Description") == 0) {
            description = value;
        }else if (key.compareTo("Width") == 0) {
            width = Utils.toInt(value, -1);
        }else if (key.compareTo("Height") == 0) {
            height = Utils.toInt(value, -1);
        }else if (key.compareTo("Depth") == 0) {
            depth = Utils.toInt(value, 0);
        }else if (key.compareTo("Colors") == 0) { 
            colors = Utils.toInt(value, 0);
        }else if (key.compareTo("Length") == 0) {
            dataLength = Utils.toLong(value, 0L);
        }else if (key.compareTo("Data") == 0) {
            // Reset first, so a failed read leaves the object undecodable rather than keeping an
            // older count.
            readedDataLength = 0;

            // A missing or non-positive Length, or one too large for an int-sized array, stops
            // here without touching the stream.
            if ( dataLength <=0 || dataLength > Integer.MAX_VALUE ) {
                return false;
            }
            byte[] chunk = new byte[8192];
            // Initial capacity is the smaller of the payload and one chunk; the buffer grows as
            // needed.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream((int)Math.min(dataLength, chunk.length));
            int lengthReaded = 0;
            int ret;
            try {
                // Reads in chunks of at most 8192 bytes and never asks for more than remains, so
                // bytes after the payload stay in the stream. For example, a Length of 20000 is
                // read as 8192, 8192 and 3616. The loop also ends on end of stream or on a
                // zero-length read.
                while (lengthReaded < dataLength
                        && (ret = inputStream.read(chunk, 0, (int)Math.min(chunk.length, dataLength - lengthReaded))) != -1
                        && ret != 0) {
                    buffer.write(chunk, 0, ret);
                    lengthReaded += ret;
                }
                // Consumes one further byte after the payload before returning.
                inputStream.read(new byte[1]);
            } catch (IOException e) {
                e.printStackTrace();
            }

            readedDataLength = lengthReaded;
            Log.d(TAG,String.format("read=%d,total=%d", readedDataLength, dataLength));

            // A short read, whether from end of stream or from an IOException, fails the parse and
            // leaves data unset.
            if (lengthReaded != dataLength) {
                Log.d(TAG, "read data error :lengthReaded="+lengthReaded);
                return false;
            }
            data = buffer.toByteArray();
        }else {
            Log.d(TAG, "Cover parse err :"+key +" "+value);
            return false;
        }
        
        return true;
    }

    /**
     * 用于显示的bitmap
     */
    public Bitmap bitmap;

    private int desiredBitmapWidth=0;

    private int desiredBitmapHeight=0;

    /**
     * 将图片实际数据转换成bitmap。会尽量缩小至期望的分辨率。
     *
     * @return 返回的bitmap。可能会因为内存不足等原因返回为null。
     */
    public Bitmap getBitmapFromData() {
        // Needs a complete Data read; returns null otherwise.
        if (data == null || dataLength <= 0 || readedDataLength != dataLength) {
            return null;
        }

        Bitmap bitmap = null;

        // If the metadata gave no size, this decodes bounds only, learning the real dimensions
        // without allocating pixels; -1 outputs leave the fields as they are.
        if (width == 0 ||height ==0 )
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeByteArray(data, 0, (int)dataLength,options);
                if (options.outWidth != -1) {
                    width = options.outWidth;
                }
                if (options.outHeight != -1) {
                    height =options.outHeight;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Both desired dimensions must be non-zero, which also keeps the divisions below from
        // dividing by zero.
        if (desiredBitmapWidth!=0 && desiredBitmapHeight!=0) {
            // Uses the smaller ratio; e.g. 1000x800 with a 300x300 target gives min(3, 2) = 2.
            int scale = Math.min(width / desiredBitmapWidth, height / desiredBitmapHeight);
            if (scale > 1) {
                Log.d(TAG, String.format("bitmap ori scale = %d", scale));
            }

            if (scale > 1) {
                // Rounds up to a power of two: 2 stays 2, 3 becomes 4, 5 becomes 8.
                scale = (int)Math.pow(2, Math.ceil(Math.log(scale) / Math.log(2))); //向上取整到2的幂
            }
            // An image smaller than the target gives 0 here, which is raised to 1 so the image is
            // decoded at full size.
            if (scale < 1) {
                scale = 1;
            }
            options.inSampleSize = scale;

            if (scale > 1) {
                Log.d(TAG, String.format("bitmap final scale = %d", options.inSampleSize));
            }
        }
        else
        {
            options.inSampleSize = 1;
        }

        // Decode failures, including running out of memory, are caught and yield null.
        try {
            bitmap = BitmapFactory.decodeByteArray(data, 0, (int)dataLength, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (bitmap == null) {
            return  bitmap;
        }

        return bitmap;
    }

    /**
     * Returns jpeg if the lower-cased MIME type contains jpeg, else png if it contains png, else
     * null; e.g. image/JPEG gives jpeg.
     */
    String getImageFormat() {
        String format = null;
        if (mimeType == null) {
            return format;
        }
        String tmpFormat = mimeType.toLowerCase();

        format = tmpFormat.indexOf("jpeg")!=-1 ? "jpeg" : format;
        format = format == null && tmpFormat.indexOf("png")!=-1 ? "png" : format;
        return format;
    }

    /**
     * Takes effect on the next getBitmapFromData call, so set both desired dimensions before
     * decoding.
     */
    public void setDesiredBitmapWidth(int desiredBitmapWidth) {
        this.desiredBitmapWidth = desiredBitmapWidth;
    }

    public void setDesiredBitmapHeight(int desiredBitmapHeight) {
        this.desiredBitmapHeight = desiredBitmapHeight;
    }

}
