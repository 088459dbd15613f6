package com.fr.base.core;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Core helpers: paths, joins, units, cell column letters and the machine's MAC addresses.
 */
public class BaseCoreUtils {
    private static final double MM_PER_INCH = 25.4;

    private BaseCoreUtils() {
    }

    /**
     * Joins path parts with '/', with one separator between parts; a leading separator of the
     * first part is kept.
     */
    public static String pathJoin(String[] parts) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; parts != null && i < parts.length; i++) {
            String part = parts[i];
            if (part == null || part.length() == 0) {
                continue;
            }
            // Checked before trimming, so only a first part that starts with a separator gives a
            // leading '/': {"/a/", "b"} gives "/a/b".
            boolean leading = sb.length() == 0 && (part.startsWith("/") || part.startsWith("\\"));
            int start = 0;
            int end = part.length();
            while (start < end && (part.charAt(start) == '/' || part.charAt(start) == '\\')) {
                start++;
            }
            while (end > start && (part.charAt(end - 1) == '/' || part.charAt(end - 1) == '\\')) {
                end--;
            }
            if (leading) {
                sb.append('/');
            }
            // A part of only separators adds nothing but that leading '/', so {"/"} gives "/".
            if (start == end) {
                continue;
            }
            // Skipped right after the leading '/', so no "//" appears.
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/') {
                sb.append('/');
            }
            sb.append(part.substring(start, end));
        }
        return sb.toString();
    }

    /**
     * The elements' texts separated by the delimiter.
     */
    public static String join(List list, String delimiter) {
        StringBuffer sb = new StringBuffer();
        if (list != null) {
            for (Iterator it = list.iterator(); it.hasNext();) {
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append(delimiter);
                }
            }
        }
        return sb.toString();
    }

    /**
     * A new list of the mapped elements.
     */
    public static List map(List list, Mapper mapper) {
        List result = new ArrayList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Each element is mapped with its index and the whole source list; the result
                // keeps the size and order.
                result.add(mapper.map(i, list.get(i), list));
            }
        }
        return result;
    }

    public static double convertInchesToMillimeters(double inches) {
        return inches * MM_PER_INCH;
    }

    /**
     * Column letters of a 1-based index: 1 to "A", 26 to "Z", 27 to "AA".
     */
    public static String convertIntToABC(int index) {
        StringBuffer sb = new StringBuffer();
        int n = index;
        while (n > 0) {
            // Column letters have no zero digit, so one is taken off at each step: 28 gives rem 1
            // ("B"), then n = 1 gives "A", so "AB". Zero or negative gives "".
            int rem = (n - 1) % 26;
            sb.insert(0, (char) ('A' + rem));
            n = (n - 1) / 26;
        }
        return sb.toString();
    }

    /**
     * The 1-based index of column letters: "A" to 1, "AA" to 27; case is ignored.
     */
    public static int convertABCToInt(String letters) {
        int result = 0;
        // An empty name gives 0; a null name throws.
        String s = letters.toUpperCase();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 'A' || c > 'Z') {
                throw new NumberFormatException("Not a column name: " + letters);
            }
            // E.g. "AB": 1 * 26 + 2 = 28.
            result = result * 26 + (c - 'A' + 1);
            if (result < 0) {
                throw new NumberFormatException("Column name too long: " + letters);
            }
        }
        return result;
    }

    /**
     * The hardware addresses of this machine's network interfaces, as "00-1A-2B-3C-4D-5E".
     */
    public static String[] getMacAddresses() {
        List result = new ArrayList();
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en != null && en.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) en.nextElement();
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < mac.length; i++) {
                    if (i > 0) {
                        sb.append('-');
                    }
                    // The 0xFF mask turns negative bytes into 0 to 255; values below 16 get a
                    // leading zero so each byte is two digits.
                    String hex = Integer.toHexString(mac[i] & 0xFF).toUpperCase();
                    if (hex.length() < 2) {
                        sb.append('0');
                    }
                    sb.append(hex);
                }
                // Interfaces that share a hardware address are listed once.
                if (!result.contains(sb.toString())) {
                    result.add(sb.toString());
                }
            }
        } catch (Exception e) {
            // no interfaces can be listed
        }
        // A failure while listing ends the search; addresses found before it are still returned.
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * True when one of the addresses (separated by commas) is an address of this machine;
     * separators and case are ignored.
     */
    public static boolean matchMacAddress(String addresses) {
        if (addresses == null) {
            return false;
        }
        String[] local = getMacAddresses();
        String[] wanted = addresses.split(",");
        for (int i = 0; i < wanted.length; i++) {
            // Both sides are reduced to hex digits, so "00-1A-2B" matches "001a2b" or "00:1A:2B".
            // Entries with no hex digits are skipped.
            String w = plainMac(wanted[i]);
            if (w.length() == 0) {
                continue;
            }
            for (int j = 0; j < local.length; j++) {
                if (w.equals(plainMac(local[j]))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String plainMac(String mac) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mac.length(); i++) {
            char c = Character.toUpperCase(mac.charAt(i));
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F')) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
