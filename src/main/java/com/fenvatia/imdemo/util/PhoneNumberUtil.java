/*
 * Normalises and validates mainland mobile numbers given as free-form strings. Several variants
 * strip separators, keep the last 11 digits and check a leading 1 or a known prefix, returning
 * null when the input does not qualify. A lazily compiled Pattern backs formatNumber, and isPhone
 * applies its own stricter prefix rule.
 */
package com.fenvatia.imdemo.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PhoneNumberUtil {

    /**
     * The regex accepts an optional +86 followed by 1 and exactly ten more digits; a
     * PatternSyntaxException leaves pattern null.
     */
    private static void initPattern() {
        String mobilePatternString = "^(\\+86)?1\\d{10}$";
        try {
            pattern = Pattern.compile(mobilePatternString);
        } catch (PatternSyntaxException e) {
        }
    }

    private static final String patternString = "^(\\+86)?1\\d{10}$";


    private static Pattern pattern = null;

    public static String formatNumber(String phoneNumber) {
        if (null == phoneNumber) {
            return null;
        }
        // The pattern is compiled on first use. If compiling fails, the match is skipped and only
        // the trim and substring below run.
        if (null == pattern) {
            initPattern();
        }
        phoneNumber = phoneNumber.trim();
        if (null != pattern) {
            Matcher rm = pattern.matcher(phoneNumber);
            if (!rm.matches()) {
                return null;
            }
        }
        int phoneNumberLength = phoneNumber.length();
        // This keeps the last 11 characters; for example, "+8612345678901" (length 14) becomes
        // substring(3, 14) = "12345678901".
        phoneNumber = phoneNumber.substring(phoneNumberLength - 11, phoneNumberLength);
        return phoneNumber;
    }

    public static String formatNumber1(String mobiles) {
        if (mobiles != null) {

            StringBuffer buffer = new StringBuffer(mobiles);
            // Every hyphen is removed one at a time; "138-1234-5678" becomes "13812345678". Inputs
            // of 11 characters or fewer are returned as they are, with no digit check.
            int flag = buffer.indexOf("-");
            while (flag != -1) {
                buffer.deleteCharAt(flag);
                flag = buffer.indexOf("-");
            }
            if (buffer.length() <= 11) {
                return buffer.toString();
            } else {
                return buffer.substring(buffer.length() - 11);
            }

        }
        return null;
    }

    public static String formatNumber2(String mobiles) {
        if (!StringUtil.isEmpty(mobiles)) {
            String regex = "[^\\d]";
            // All non-digits are dropped first, so "+86 123 4567 8901" becomes "8612345678901",
            // then trimmed to "12345678901". Fewer than 11 digits, or a result not starting with
            // 1, gives null.
            mobiles = mobiles.replaceAll(regex, "");
            if (mobiles.length() >= 11) {
                if (mobiles.length() > 11) {
                    mobiles = mobiles.substring(mobiles.length() - 11, mobiles.length());
                }
                if (mobiles.startsWith("1")) {
                    return mobiles;
                }
            }
        }
        return null;
    }

    public static String formatNumber3(String phoneNumber) {
        if (phoneNumber != null) {
            StringBuffer spb = new StringBuffer(phoneNumber);
            int flag = spb.indexOf("-");
            while (flag != -1) {
                spb.deleteCharAt(flag);
                flag = spb.indexOf("-");
            }
            if (spb.length() >= 11) {
                if (spb.length() > 11) {
                    spb.delete(0, spb.length() - 11);
                }
                // indexOf(...) == 0 means the 11 kept characters start with 13, 14, 15 or 18; any
                // other prefix falls through to null.
                if (spb.indexOf("13") == 0) {
                    return spb.toString();
                } else if (spb.indexOf("14") == 0) {
                    return spb.toString();
                } else if (spb.indexOf("15") == 0) {
                    return spb.toString();
                } else if (spb.indexOf("18") == 0) {
                    return spb.toString();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public static String formatNumber4(String mobiles) {
        if (mobiles == null) {
            return null;
        }
        // Removes hyphens and whitespace only and does no length or digit check.
        return mobiles.replaceAll("([-\\s])", "");
    }


    public static boolean isPhone(String phone) {
        if (StringUtil.isEmpty(phone)) {
            return false;
        } else {
            // This requires exactly 11 digits with no +86 prefix. The class [^4,\D] allows 15
            // followed by any digit except 4, so 154 numbers are rejected, and only 13x and 18x
            // are accepted besides.
            return phone.matches("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        }
    }
}
