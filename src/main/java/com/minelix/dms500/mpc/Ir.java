/*
 * Holds which infrared receiver is selected, read from an ir key; it starts as none.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class Ir  implements Serializable{
	public enum IR {
		front,rear,both,none;
		/**
		 * Unlike IDLE.tocmd, unknown text gives null, so ir can become null after parse.
		 */
		public static IR tocmd(String cmd) {
			try {
				return IR.valueOf(cmd);
			} catch (Exception ex) {
			}
			return null;
		}
	}
	public IR ir;
	public Ir(){
		ir = IR.none;
	}
	public boolean parse(String key, String value) {
		if(key==null||key.isEmpty())
			return false;
		if(key.compareTo("ir")==0){
			ir = IR.tocmd(value);
		} 
		return true;

	}
};
