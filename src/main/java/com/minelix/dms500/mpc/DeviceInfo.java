/*
 * Describes one discovered device: its address and port, plus product, serial, version and alias
 * read from newline-separated "key: value" text. setData passes each line through Parser, applies
 * the pairs in order, and stops at the first OK or list_OK line. Until a port key arrives, the
 * port comes from Mpdp.getPort.
 */
package com.minelix.dms500.mpc;

public class DeviceInfo {
	public String ip;
	public int port;
	public String product;
	public String sn;
	public String version;
	public String alias_name;
	public DeviceInfo(){
		ip = "0.0.0.0";
		port = Mpdp.getPort();
		product = "";
		sn = "";
		version = "";
		alias_name="";
	}
	public void setIP(String ip)
	{
		this.ip = ip;
	}
	
	public void setData(String data)
	{
		String splits[] = data.split(String.valueOf('\n'));
		for(String s : splits)
		{
			Parser dummy = Parser.parserFeed(s);
			// Empty lines give a null Parser and are skipped; ACK and colon-less lines fall
			// through both branches and are ignored.
			if(dummy == null)
				continue;
			if(dummy.mResult == Parser.ParserResult.MPD_PARSER_PAIR)
				parse(dummy.mName,dummy.mValue);
			else if(dummy.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS)
				return;
		}
	}
	
	/**
	 * Unrecognized keys are ignored but still return true; only a null or empty key returns false.
	 */
	public boolean parse(String key, String value) {
		if(key==null||key.isEmpty())
			return false;
		if(key.compareTo("product")==0){
			product = value;
		}else if(key.compareTo("sn")==0){
			sn = value;
		} else if(key.compareTo("version")==0){
			 version = value;
		} else if(key.compareTo("port")==0){
			port = Utils.toInt(value);
		} else if(key.compareTo("alias_name")==0){
			alias_name = value;
		} 
		return true;

	}

};
