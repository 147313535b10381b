/*
 * Splits a line of key=value pairs, each ended by ':', and hands every pair in order to
 * onReceivePair, stopping at the first failure with result and errorMessage set. For example,
 * "a=1:b=2:" yields (a,1) and (b,2), while "a=1:b=2" delivers (a,1) and then fails with BAD_FORMAT
 * because the last pair has no ':'.
 */
package com.minelix.ams501lib.communicate.util;

// key1=value1:key2=value2:...
public abstract class BcsParser {
    public String errorMessage;
    public PARSER_RESULT result;

    public enum PARSER_RESULT {
        OK,
        BAD_FORMAT,
        BAD_VALUE_PAIR
    }

    protected abstract boolean onReceivePair(String name, String value);

    public void parseLine(String line) {
        int pos = 0;
        int next = 0;
        result = PARSER_RESULT.OK;
        do {
            next = line.indexOf(':', pos);
            // An empty segment, such as "::", is skipped; continue jumps to the loop condition.
            if (next == pos) {
                pos++;
                continue;
            } else if (next < 0) {
                result = PARSER_RESULT.BAD_FORMAT;
                errorMessage = "格式错误:缺少':'" + line.substring(pos);
                break;
            }
            // Only the first '=' splits a pair, so the value may contain '=' and the name may be
            // empty.
            int temp = line.indexOf('=', pos);
            if (temp < 0 || temp > next) {
                result = PARSER_RESULT.BAD_FORMAT;
                errorMessage =  "格式错误:缺少'='" + line.substring(pos);
                break;
            }
            String name = line.substring(pos, temp);
            String value = line.substring(temp + 1, next);
            if (!onReceivePair(name, value)) {
                result = PARSER_RESULT.BAD_VALUE_PAIR;
                errorMessage =  "参数不符合格式:"
                        + "name=" + name
                        + ",value=" + value;
                break;
            }
            pos = next + 1;
        } while (pos < line.length());
    }
}
