/*
 * Builds one embedded picture from key/value pairs and decodes it into a Bitmap. parse fills one
 * field per key. The Data key reads the raw image bytes from the stream and stores them in the
 * app-wide AppContext data slot, not in this object. getBitmapFromData later decodes that shared
 * slot, downsampling toward the size set through the static setters. Length must therefore arrive
 * before Data, and Data must succeed before decoding. A later Data read from any Cover replaces
 * the bytes that this one would decode.
 */
package com.minelix.dms500.mpc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class Cover implements Serializable {

	/**
	 * Index into CoverTypeName; getTypeName maps it to a label.
	 */
	public int type;
	public String mimeType;
	public String description;
	public int width;
	public int height;
	public int depth; // bits-per-pixel
	public int colors; 
	public long dataLength; 
	
	/**
	 * Bytes actually read by the last Data key; getBitmapFromData decodes only when this equals
	 * dataLength.
	 */
	private int readedDataLength;
	private static final String TAG="Cover";
	/**
	 * Twenty-one labels indexed by type; getTypeName returns "unknown" for any index outside 0 to
	 * 20.
	 */
	static final String[] CoverTypeName = { 
			"Other",
			"file icon",
			"Other file icon",
			"Front cover",
			"Back cover",
			"Leaflet page",
			"Media",
			"Lead artist/lead performer/soloist",
			"Artist/performer",
			"Conductor",
			"Band/Orchestra",
			"Composer",
			"Lyricist/text writer",
			"Recording Location",
			"During recording",
			"During performance",
			"Movie/video screen capture",
			"A bright coloured fish",
			"Illustration",
			"Band/artist logotype",
			"Publisher/Studio logotype"};
	/**
	 * Target size shared by every Cover; downsampling happens only when both are nonzero.
	 */
	private static int desiredBitmapWidth;
	private static int desiredBitmapHeight;
	
	public Cover(){

	}
	/**
	 * Handles one key per call and returns false for unknown keys or a Data read that falls short.
	 * A null or empty key returns false before any field changes.
	 */
	public boolean parse(String key, String value, InputStream in) {
		if(key==null||key.isEmpty())
			return false;
		if(key.compareTo("Type")==0){
			type = Utils.toInt(value,-1);

		}else if(key.compareTo("MIME")==0){
			mimeType = value;
		} else if(key.compareTo("Description")==0){
			description = value;
		} else if(key.compareTo("Width")==0){
			width = Utils.toInt(value,-1);
		} else if(key.compareTo("Height")==0){
			height = Utils.toInt(value,-1);
		} else if(key.compareTo("Depth")==0){
			depth = Utils.toInt(value,0);
		} else if(key.compareTo("Colors")==0){
			colors = Utils.toInt(value,0);
		} else if(key.compareTo("Length")==0){
			dataLength = Utils.toLong(value,0);
		}else if(key.compareTo("Data")==0){
			int lengthRead = 0;
			readedDataLength=0;
			// A missing, zero or larger-than-int Length stops here, before any byte is taken from
			// the stream.
			if(dataLength<=0||dataLength>Integer.MAX_VALUE){
				return false;
			}
			byte[] chunk = new byte[8192];
			// Starts with at most one chunk of capacity; the buffer grows as bytes arrive.
			ByteArrayOutputStream data = new ByteArrayOutputStream((int)Math.min(dataLength, chunk.length));
			try {
				while(true){
					// Never asks for more than the bytes still owed, so the stream stops right
					// after the picture: for Length 20000 the reads are 8192, 8192 and then 3616.
					int reads = in.read(chunk, 0, (int)Math.min(chunk.length, dataLength-lengthRead));
					// End of stream or an empty read ends the loop early, and the length check
					// below then fails.
					if(reads==-1||reads==0)
						break;
					data.write(chunk, 0, reads);
					lengthRead = lengthRead + reads;
					if(lengthRead >= dataLength)
					    break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// After an IOException the partial count is kept, so the mismatch check below reports
			// the failure.
			readedDataLength = lengthRead;
			Log.d(TAG, String.format("read=%d,total=%d", readedDataLength,dataLength));
			if(lengthRead!=dataLength){
				Log.d(TAG, "read data error :lengthReaded="+ lengthRead);
				return false;
			}else{
				AppContext.getInstance().data = data.toByteArray();
			}

		} else{
			Log.d(TAG, "Cover parse err :"+key+" "+value);
			return false;
		}
		return true;
	}
	/**
	 * Returns null when no complete picture is stored or when decoding fails.
	 */
	public Bitmap getBitmapFromData(){
		byte[] b=AppContext.getInstance().data;
		if(b==null||dataLength<=0||readedDataLength!=dataLength)
			return null;
		Bitmap bm = null;
		// When the Width or Height keys did not supply a size, a bounds-only decode reads it from
		// the image header without allocating pixels.
		if(width==0||height==0){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;  
			try {
				BitmapFactory.decodeByteArray(b, 0, (int)dataLength,options);
				if(options.outWidth!=-1)	
					  width=options.outWidth;
				if(options.outHeight!=-1)
					  height=options.outHeight;
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}catch(Exception ex){
				ex.printStackTrace();
			}			
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if(desiredBitmapWidth!=0&&desiredBitmapHeight!=0){
			int scale1 = 0;
			// scaleh is the width ratio and scalew the height ratio. For a 1200x1000 image and a
			// 300x300 target they are 4 and 3; the smaller, 3, is rounded up to the power of two
			// 4.
			int scaleh = width / desiredBitmapWidth;
			int scalew = height / desiredBitmapHeight;
			scale1 = Math.min(scaleh, scalew);
			if (scale1 > 1) {
				Log.d(TAG, String.format("bitmap ori scale = %d" , scale1));
			}
			if (scale1 > 1) {
				scale1 = (int) Math.pow(2, Math.ceil(Math.log(scale1) / Math.log(2)));
			}
			// A ratio of 0 means the image is already smaller than the target, so it is decoded at
			// full size.
			if (scale1 < 1) {
				scale1 = 1;
			}
			options.inSampleSize = scale1;
			if (scale1 > 1) {
				Log.d(TAG, String.format("bitmap final scale = %d" , scale1));
			}
		}else{
    		options.inSampleSize = 1;
    	}
    	// Decode failures, including OutOfMemoryError, are caught and leave bm null.
    	try {
    		bm=BitmapFactory.decodeByteArray(b, 0, (int)dataLength,options);
    	} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
    	if(bm==null){
    		return bm;
    	}
		return bm;
	}
	
	/**
	 * Case-insensitive substring match on the MIME type: "image/JPEG" gives "jpeg"; anything other
	 * than jpeg or png gives null.
	 */
	String getImageFormat(){
		if(mimeType==null)
			return null;
		String strByMIME = mimeType.toLowerCase();
		if(strByMIME.indexOf( "jpeg" )!=-1){
			return "jpeg";
		}
		if(strByMIME.indexOf( "png" )!=-1){
			return "png";
		}
		return null;
	}
	
	/**
	 * Guards the array bounds, so a type parsed as -1 gives "unknown".
	 */
	public String getTypeName(){
		if(type<0||type>=CoverTypeName.length)
			return "unknown";
		return CoverTypeName[type];
	}
	/**
	 * These setters are static and apply to every Cover decoded afterwards.
	 */
	public static void setDesiredBitmapWidth(int desiredBitmapWidth) {
		Cover.desiredBitmapWidth = desiredBitmapWidth;
	}

	public static void setDesiredBitmapHeight(int desiredBitmapHeight) {
		Cover.desiredBitmapHeight = desiredBitmapHeight;
	}	
};
