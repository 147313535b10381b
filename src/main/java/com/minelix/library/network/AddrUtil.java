/*
 * Finds local IPv4 addresses by walking every network interface and every address on it, skipping
 * loopback, and derives the broadcast address and subnet mask of the interface that owns a given
 * local address. getIpAddress picks one address and getIpAddressList collects them all. Either
 * result can be passed to getBroadcastAddr or getMask, which look the interface up again from that
 * address. Any exception is logged and turns into a null result or a partly filled list.
 */
package com.minelix.library.network;

import com.minelix.library.basis.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class AddrUtil {


    private final static String TAG = "AddrUtil";

    //查找ipv4的addr（返回最后一个符合条件的），该addr要求不是loopbackaddress，且是192.或172.开头
    public static InetAddress getIpAddress() {
        // ip is overwritten on each match, so the last qualifying address in enumeration order
        // wins; it stays null when nothing matches. Interfaces that are down are not skipped here:
        // isUp and isVirtual are only logged.
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> e1 = NetworkInterface.getNetworkInterfaces();
            while (e1.hasMoreElements()) {
                NetworkInterface singleInterface = e1.nextElement();
		Log.d(TAG, "singleInterface.getDisplayName()="+singleInterface.getDisplayName());
		Log.d(TAG, "isVirtual="+singleInterface.isVirtual());
		Log.d(TAG, "isUp="+singleInterface.isUp());
                Enumeration<InetAddress> e2 = singleInterface.getInetAddresses();

                while (e2.hasMoreElements()) {
                    InetAddress addr = e2.nextElement();
		    Log.d(TAG, "addr="+addr.getHostAddress());
                    if ( addr.isLoopbackAddress()) {
                        continue;
                    }
                    if (addr instanceof Inet4Address) {
			if (addr.getHostAddress().indexOf("192.")==0 || (addr.getHostAddress().indexOf("172.")==0))
			{
				ip = addr;
			}
                    }
                }
            }
        } catch (Exception ex) {

            // An exception ends the whole scan, and the address found before it, if any, is still
            // returned.
            Log.e(TAG, ex.toString());

        }
        return ip;
    }

    //返回所有已启用接口上的非回环ipv4地址列表
    public static List<InetAddress> getIpAddressList() {
        // The list follows interface and address enumeration order. It is empty when there is no
        // match, and it holds the addresses gathered so far if an exception stops the scan.
        List<InetAddress> list = new ArrayList<InetAddress>();
        try {
            Enumeration<NetworkInterface> e1 = NetworkInterface.getNetworkInterfaces();
            while (e1.hasMoreElements()) {
                NetworkInterface singleInterface = e1.nextElement();
                if (!singleInterface.isUp())
                {
                    continue;
                }
                Enumeration<InetAddress> e2 = singleInterface.getInetAddresses();
                while (e2.hasMoreElements()) {
                    InetAddress addr = e2.nextElement();
                    if ( addr.isLoopbackAddress() ) {
                        continue;
                    }
                    if (addr instanceof Inet4Address) {
                        list.add(addr);
                    }
                }
            }
        } catch (Exception ex) {

            Log.e(TAG, ex.toString());

        }
        return list;
    }

    public static InetAddress getBroadcastAddr(InetAddress ipLocal)
    {
        try {

            InetAddress broadcast = null;
            // getByInetAddress returns null when no interface has this address; the next line then
            // throws, the catch below handles it, and null is returned.
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(ipLocal);

            List<InterfaceAddress> lstAddr = networkInterface.getInterfaceAddresses();
            Iterator<InterfaceAddress> it = lstAddr.iterator();
            while (it.hasNext()) {
                InterfaceAddress ia = it.next();
                // Only the first IPv4 entry that has a broadcast address counts; IPv6 entries
                // report a null broadcast and are passed over.
                if (ia.getBroadcast()!=null &&
                        (ia.getBroadcast() instanceof Inet4Address)) {
                    broadcast = ia.getBroadcast();
                    return broadcast;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.i(TAG, "getBroadcastAddr " + e1.getMessage());
        }
        return null;
    }
    /**
     * This is the same lookup as getBroadcastAddr, but returns the network mask of the first IPv4
     * address with a broadcast on ipLocal's interface, or null.
     */
    public static InetAddress getMask(InetAddress ipLocal)
    {
        try {

            InetAddress broadcast = null;
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(ipLocal);

            List<InterfaceAddress> lstAddr = networkInterface.getInterfaceAddresses();
            Iterator<InterfaceAddress> it = lstAddr.iterator();
            while (it.hasNext()) {
                InterfaceAddress ia = it.next();
                if (ia.getBroadcast()!=null &&
                        (ia.getBroadcast() instanceof Inet4Address)) {
                    int prefix = ia.getNetworkPrefixLength();
                    // Prefix 0 is special-cased because Java masks int shift counts to 5 bits, so
                    // -1 << 32 would stay all ones. Example: prefix 24 gives -1 << 8 = 0xFFFFFF00.
                    int mask = prefix == 0 ? 0 : -1 << (32 - prefix);
                    broadcast = InetAddress.getByAddress(new byte[]{(byte) (mask >>> 24),
                            (byte) (mask >>> 16), (byte) (mask >>> 8), (byte) mask});
                    break;
                }
            }
            // When the interface has no IPv4 entry with a broadcast, null is logged and returned.
            Log.i(TAG, "getMask="+broadcast);
            return broadcast;
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.i(TAG, "getMask " + e1.getMessage());
        }
        return null;
    }
}
