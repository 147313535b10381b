/*
 * Holds a sample rate, a bit-depth label and a channel count read from one colon-separated string;
 * -1 and null mark values not parsed yet.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

class AudioFormat  implements Serializable{
	public int    samplerate;   
	public String bits; 
	public int    channels;   
	
	public AudioFormat(){
		samplerate = -1;
		bits=null;
		channels=-1;		
	}
	public boolean parse(String value) {
    	if(value==null||value.isEmpty())
    		return false;
    	// Needs exactly three parts: "44100:16:2" splits into three, bits keeps "16" as text and
    	// the outer parts go through Utils.toInt; any other count leaves all fields unchanged.
    	String strings[] = value.split(":");
    	if(strings.length!=3)
    		return false;
    	samplerate =Utils.toInt(strings[0],0);
    	bits = strings[1];
    	channels = Utils.toInt(strings[2]);
		return true;
	}
};
