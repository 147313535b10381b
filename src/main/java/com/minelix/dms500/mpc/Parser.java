/*
 * Classifies one protocol reply line. OK and list_OK mean success. ACK lines are errors, with the
 * code, command index, command name and message taken out. Any other line is split at its first
 * colon into a name/value pair, and a line without a colon is marked malformed. Callers check
 * mResult first, then read only the fields that result fills. Null or empty input gives null
 * instead of a Parser.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class Parser  implements Serializable{

    public ParserResult mResult;

    public int mCode=0;	
    public int mCommandListAt=0;
    public String mCommand=null;
    public String mMessage=null;

    public String mName=null;
    public String mValue=null;
    
    public static Parser parserFeed(String data){
    	if (data == null || data.isEmpty())
    		return null;
    	Parser parser= new Parser();

        if(data.compareTo("OK")==0)
        {
        	parser.mResult = ParserResult.MPD_PARSER_SUCCESS;
        	return parser;
        }

        if(data.compareTo("list_OK")==0)
        {
        	parser.mResult = ParserResult.MPD_PARSER_SUCCESS;
        	return parser;
        }

        // "ACK [50@1] {play} No such song" gives mCode 50, mCommandListAt 1, mCommand "play" and
        // mMessage "No such song".
        if(data.startsWith("ACK"))
        {
        
            int ob,cb,eb;

            ob=data.indexOf('[');
            eb=data.indexOf('@');
            // '[' must come after position 0 and '@' must come after it; otherwise the line is an
            // error with no fields set.
            if(eb<=ob||ob<=0)
            {
            	parser.mResult = ParserResult.MPD_PARSER_ERROR;
            	return parser;
            }
            parser.mCode = Integer.valueOf(data.substring(ob+1, eb));

            cb=data.indexOf(']',eb);
            if(cb<0)
            {
            	parser.mResult = ParserResult.MPD_PARSER_MALFORMED;
            	return parser;
            }
            parser.mCommandListAt = Integer.valueOf(data.substring(eb+1, cb));

            ob=data.indexOf('{');
            eb=data.indexOf('}');
            // The command name is set only when '{' comes after position 0 and '}' follows it; the
            // message is the trimmed text after the closing brace.
            if(eb>ob&&ob>0)
            {
            	parser.mCommand = data.substring(ob+1, eb);
            }
            if(eb<data.length()){   
            	parser.mMessage = data.substring(eb+1).trim();
            }
            parser.mResult=ParserResult.MPD_PARSER_ERROR;
        	return parser;

        }

        // Splits only at the first colon, so values may hold colons: "Time: 12:34" gives name
        // "Time" and value "12:34".
        int colonAt = data.indexOf(':');
        

        if(colonAt<0)
        {
        	parser.mResult =ParserResult.MPD_PARSER_MALFORMED;
        	return parser;
        }
        parser.mName = data.substring(0, colonAt).trim();
        parser.mValue = TrimLeft(data.substring(colonAt+1));
        parser.mResult = ParserResult.MPD_PARSER_PAIR;
        return parser;

    }
    /**
     * Removes at most one leading space, so "  a" becomes " a".
     */
    public static String TrimLeft(String src){
    	if(src.startsWith(" ")){
    		return src.substring(1,src.length());
    	}
    	return src;
    }
    /**
     * Returns -1 for null or non-numeric text, which cannot be told apart from a real -1.
     */
    public static int string2Int(String src){
    	int number = -1;
    	try {
    	        number = Integer.valueOf(src);
    	} catch (Exception ex) {
    	}
    	return number;
    }
    /**
     * Returns -1 when the name differs or the value is not an integer.
     */
    public int getIntValue(String name){
    	if(this.mName==null||name==null||this.mName.compareTo(name)!=0)
    		return -1;
    	int number = -1;
    	try {
    	        number = Integer.valueOf(mValue);
    	} catch (Exception ex) {

    	}
    	return number;
    }
    /**
     * Returns null unless this line's name matches exactly.
     */
    public String getStringValue(String name){
    	if(this.mName==null||name==null)
    		return null;
    	if(this.mName.compareTo(name)==0)
    		return mValue;
    	else
    		return null;
    			
    }
    
    public enum ParserResult {
    	MPD_PARSER_MALFORMED,MPD_PARSER_SUCCESS,MPD_PARSER_ERROR,MPD_PARSER_PAIR
    };

}
