/*
 * Holds fifteen equalizer band levels, each 50 at start, and converts them to and from text. parse
 * reads a comma-separated eq_value list, and the toCommand methods write index/level pairs for
 * sending.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class Eq  implements Serializable{
	public int[] band = new int[15];	
	public Eq(){
		for(int i=0;i<band.length;i++)
			band[i]=50;
	}
	public void setBand(int index,int value){
		if(index<0||index>=band.length){
			// An out-of-range index is ignored; the level itself is not range-checked.
			return ;
		}
		band[index]=value;
	}
	public boolean parse(String key, String value) {
		if(key==null||key.isEmpty())
			return false;
		if(key.compareTo("eq_value")==0){
			String sbands[] = value.split(",");
			// A list with the wrong number of entries leaves every band unchanged.
			if(sbands.length!=band.length)
				return false;
			for(int i=0;i<band.length; i++){
				band[i]=Utils.toInt(sbands[i], 0);
			}
		} 
		return true;

	}
	/**
	 * With default levels this gives "0 50 1 50 … 14 50 ", ending in a space.
	 */
	public String toCommandAll() {
		String cmd = "";
		for(int i=0;i<band.length; i++){
			cmd+=i;
			cmd+=" ";
			cmd+=band[i];
			cmd+=" ";
		}
		return cmd;
	}	
	/**
	 * Band 3 at level 60 gives "3 60"; an out-of-range index gives null.
	 */
	public String toCommandOne(int arg) {
		if(arg<0||arg>=band.length)
			return null;
		String cmd = "";
		cmd+=arg;
		cmd+=" ";
		cmd+=band[arg];
		return cmd;
	}	

	public String toString(){
		String info="";
		info += "EQ:";
		for(int i=0; i<band.length; i++)
		{
			info += " ";
			info += band[i];
			// Adds an extra space after every fourth band, so the levels print in groups of four.
			if(i % 4 == 3)
				info += " ";
		}		
		return info;
	}
};
