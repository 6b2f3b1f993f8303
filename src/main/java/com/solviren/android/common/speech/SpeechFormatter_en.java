/*
 * Formats US and Canadian address parts so they read naturally when spoken. State and province
 * codes expand to full names through a code map built at construction. Street names have leading
 * or trailing abbreviations such as "st", "n" or "us" spelled out. formatStreetName and
 * formatStreetNumber call each other: highway names hand their number to formatStreetNumber, which
 * groups digits for speech and passes any trailing text back to formatStreetName. Each call works
 * on a shorter substring, so the recursion ends.
 */
package com.solviren.android.common.speech;

import com.solviren.android.common.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class SpeechFormatter_en extends SpeechFormatter {
    /**
     * Maps lower-case two-letter codes to full names. formatStateName and the state-highway rule
     * in formatStreetName both use it.
     */
    private HashMap stateList = new HashMap();

    // state hwy pattern: xx nnn*
    private Pattern stateHwyPattern;
    // missouri state hwy pattern: mo a*
    private Pattern moStateHwyPattern;

    protected SpeechFormatter_en() {
        init();
    }

    protected SpeechFormatter_en(Locale locale) {
        super(locale);
        init();
    }

    /**
     * Both constructors call this, so the map and patterns are ready before any formatting call.
     */
    private void init() {
        initStates();

        // Whole-string match: two letters, a space or dash, then at least one digit, as in "ca 1"
        // or "tx-71".
        stateHwyPattern = Pattern.compile("^\\p{Alpha}{2}[ -]\\d+.*");
        // missouri state highway pattern: mo a[n*][ *]*
        moStateHwyPattern = Pattern.compile("^mo \\p{Alpha}{1,2}.*");
    }

    /**
     * Keys must stay lower case because every lookup lower-cases its key first.
     */
    private void initStates() {
        stateList.put("al", "Alabama");
        stateList.put("ak", "Alaska");
        stateList.put("az", "Arizona");
        stateList.put("ar", "Arkansas");
        stateList.put("ca", "California");
        stateList.put("co", "Colorado");
        stateList.put("ct", "Connecticut");
        stateList.put("de", "Delaware");
        stateList.put("fl", "Florida");
        stateList.put("ga", "Georgia");
        stateList.put("gu", "Guam");
        stateList.put("hi", "Hawaii");
        stateList.put("id", "Idaho");
        stateList.put("il", "Illinois");
        stateList.put("in", "Indiana");
        stateList.put("ia", "Iowa");
        stateList.put("ks", "Kansas");
        stateList.put("ky", "Kentucky");
        stateList.put("la", "Louisiana");
        stateList.put("me", "Maine");
        stateList.put("md", "Maryland");
        stateList.put("ma", "Massachusetts");
        stateList.put("mi", "Michigan");
        stateList.put("mn", "Minnesota");
        stateList.put("ms", "Mississippi");
        stateList.put("mo", "Missouri");
        stateList.put("mt", "Montana");
        stateList.put("ne", "Nebraska");
        stateList.put("nv", "Nevada");
        stateList.put("nh", "New Hampshire");
        stateList.put("nj", "New Jersey");
        stateList.put("nm", "New Mexico");
        stateList.put("ny", "New York");
        stateList.put("nc", "North Carolina");
        stateList.put("nd", "North Dakota");
        stateList.put("oh", "Ohio");
        stateList.put("ok", "Oklahoma");
        stateList.put("or", "Oregon");
        stateList.put("pa", "Pennsylvania");
        stateList.put("pr", "Puerto Rico");
        stateList.put("ri", "Rhode Island");
        stateList.put("sc", "South Carolina");
        stateList.put("sd", "South Dakota");
        stateList.put("tn", "Tennessee");
        stateList.put("tx", "Texas");
        stateList.put("ut", "Utah");
        stateList.put("vt", "Vermont");
        stateList.put("vi", "Virgin Islands");
        stateList.put("va", "Virginia");
        stateList.put("wa", "Washington");
        stateList.put("wv", "West Virginia");
        stateList.put("wi", "Wisconsin");
        stateList.put("wy", "Wyoming");
        // Canadian provinces and territories
        stateList.put("bc", "British Columbia");
        stateList.put("ab", "Alberta");
        stateList.put("sk", "Saskatchewan");
        stateList.put("mb", "Manitoba");
        stateList.put("on", "Ontario");
        stateList.put("qc", "Quebec");
        stateList.put("nb", "New Brunswick");
        stateList.put("nl", "Newfoundland");
        stateList.put("ns", "Nova Scotia");
        stateList.put("pe", "Prince Edward Island");
        stateList.put("nt", "Northwest Territories");
        stateList.put("nu", "Nunavut");
        stateList.put("yt", "Yukon Territory");
    }

    @Override
    public String formatStateName(String input) {
        String ret;
        if (StringUtils.isNotBlank(input)) {
            // " NY " gives "New York". An unknown code returns the input.
            ret = (String) stateList.get(input.trim().toLowerCase());
            if (ret == null) {
                ret = input;
            }
        } else {
            // Blank input goes to the base class and comes back as it was given.
            ret = super.formatStateName(input);
        }
        return ret;
    }

    @Override
    public String formatStreetName(String input) {
        // The input must be non-null. Everything after this works on the lower-cased copy, so text
        // outside the matched prefix stays lower case: "St Louis" gives "Saint louis".
        String fixedStreet = input.toLowerCase(locale);
        StringBuilder retval = new StringBuilder();
        // The checks run in order and the first match wins, so "ne 5" becomes "Northeast 5" and
        // never reaches the state-highway rule for Nebraska.
        if (fixedStreet.startsWith("st ")) {
            retval.append("Saint ").append(fixedStreet.substring(3));
        } else if (fixedStreet.startsWith("mt ")) {
            retval.append("Mount ").append(fixedStreet.substring(3));
        } else if (fixedStreet.startsWith("ft ")) {
            retval.append("Fort ").append(fixedStreet.substring(3));
        } else if (fixedStreet.startsWith("n ")) {
            retval.append("North ").append(fixedStreet.substring(2));
        } else if (fixedStreet.endsWith(" n")) {
            retval.append(fixedStreet.substring(0, fixedStreet.length() - 2));
            retval.append(" North");
        } else if (fixedStreet.startsWith("ne ")) {
            retval.append("Northeast ").append(fixedStreet.substring(3));
        } else if (fixedStreet.startsWith("e ")) {
            retval.append("East ").append(fixedStreet.substring(2));
        } else if (fixedStreet.endsWith(" e")) {
            retval.append(fixedStreet.substring(0, fixedStreet.length() - 2));
            retval.append(" East");
        } else if (fixedStreet.startsWith("se ")) {
            retval.append("Southeast ").append(fixedStreet.substring(3));
        } else if (fixedStreet.startsWith("s ")) {
            retval.append("South ").append(fixedStreet.substring(2));
        } else if (fixedStreet.endsWith(" s")) {
            retval.append(fixedStreet.substring(0, fixedStreet.length() - 2));
            retval.append(" South");
        } else if (fixedStreet.startsWith("sw ")) {
            retval.append("Southwest ").append(fixedStreet.substring(3));
        } else if (fixedStreet.startsWith("w ")) {
            retval.append("West ").append(fixedStreet.substring(2));
        } else if (fixedStreet.endsWith(" w")) {
            retval.append(fixedStreet.substring(0, fixedStreet.length() - 2));
            retval.append(" West");
        } else if (fixedStreet.startsWith("nw ")) {
            retval.append("Northwest ").append(fixedStreet.substring(3));
        } else if (fixedStreet.startsWith("i ")) {
            // Highway prefixes pass the rest to formatStreetNumber, so "us 101" becomes "U.S. 1
            // 01".
            retval.append("I ").append(formatStreetNumber(fixedStreet.substring(2)));
        } else if (fixedStreet.startsWith("u.s. ")) {
            retval.append("U.S. ").append(formatStreetNumber(fixedStreet.substring(5)));
        } else if (fixedStreet.startsWith("us ")) {
            retval.append("U.S. ").append(formatStreetNumber(fixedStreet.substring(3)));
        } else if (fixedStreet.startsWith("sr ")) {
            retval.append("State Road ").append(formatStreetNumber(fixedStreet.substring(3)));
        } else if (fixedStreet.startsWith("cr ")) {
            retval.append("County Road ").append(formatStreetNumber(fixedStreet.substring(3)));
        } else if (stateHwyPattern.matcher(fixedStreet).matches()) {
            // the first two characters in the street are:
            // 1) a state abbreviation and
            // 2) the street is followed by a number
            String stateStr = fixedStreet.substring(0, 2);
            // The first two letters are looked up as a code. "ca 1" gives "California 1", while an
            // unknown code such as "xx-12" is spoken in upper case as "XX 12"; substring(3) skips
            // the separator.
            String stateFull = (String) stateList.get(stateStr);
            if (stateFull != null) {
                retval.append(stateFull).append(" ").append(formatStreetNumber(fixedStreet.substring(3)));
            } else {
                retval.append(stateStr.toUpperCase(locale)).append(" ").append(formatStreetNumber(fixedStreet.substring(3)));
            }
        } else if (moStateHwyPattern.matcher(fixedStreet).matches()) {
            // special case for Missouri lettered routes
            // matches the pattern: mo a[n*][ *]*
            retval.append("Missouri ").append(input.charAt(3));
            // A second character is added after a space, then the rest of the lower-cased copy.
            // The letters come from the original input, so their case is kept: "MO AB road" gives
            // "Missouri A B road".
            if (input.length() > 4) {
                retval.append(" ").append(input.charAt(4)).append(fixedStreet.substring(5));
            }
        }
        // When no rule matched, the lower-cased input is returned, so "Main St" gives "main st".
        return (retval.length() > 0) ? retval.toString() : fixedStreet;
    }

    @Override
    public String formatStreetNumber(String input) {
        String retval = input;
        // Blank input is returned as it was given.
        if (!StringUtils.isBlank(input)) {
            // Split on anything that is not a digit 0-9
            String[] nums = input.split("[^0-9]");
            if (nums != null && nums.length != 0) {
                // Skip holding on to things like 2nd or 12é (food/beverage establishments)
                String streetNum = nums[0];
                // nums[0] is empty when the input starts with a non-digit, so "main 5" is returned
                // unchanged.
                if (!StringUtils.isBlank(streetNum) && Character.isDigit(streetNum.charAt(0))) {
                    StringBuilder sb = new StringBuilder();
                    if (streetNum.length() > 2) {
                        // big numbers should be spoken digit by digit.
                        sb.append(streetNum.charAt(0));
                        for (int ii = 1; ii < streetNum.length(); ii++) {
                            sb.append(" ").append(streetNum.charAt(ii));
                        }
                    } else {
                        sb.append(streetNum);
                    }
                    // Three- and four-digit numbers are regrouped instead: "123" gives "1 23" and
                    // "1234" gives "12 34", while "100" and "1005" return the whole input. Five or
                    // more digits stay spoken one by one, as in "1 2 3 4 5".
                    switch (streetNum.length()) {
                        case 4:
                            // only do something here if not "n0nn"
                            if (streetNum.charAt(1) != '0') {
                                sb.setLength(0);
                                sb.append(streetNum.charAt(0)).append(streetNum.charAt(1)).append(" ").append(streetNum.charAt(2)).append(streetNum.charAt(3));
                            } else {
                                // Returns at once, so any text after such a number is not
                                // formatted either: "1005 e main" comes back unchanged.
                                return input;
                            }
                            break;
                        case 3:
                            // only do something here if not "n00"
                            if (!streetNum.substring(1).equals("00")) {
                                sb.setLength(0);
                                sb.append(streetNum.charAt(0)).append(" ").append(streetNum.charAt(1)).append(streetNum.charAt(2));
                            } else {
                                return input;
                            }
                            break;
                    }
                    // The text after the number and one separator character is formatted as a
                    // street: "95 e main" gives "95 East main". A letter right after the number stays attached to it.
                    if (streetNum.length() < input.length()) {
                        // One non-letter after the digits, such as the dash in "12-b st", is
                        // replaced by a space, giving "12 b st".
                        int start = streetNum.length();
                        if (!Character.isLetter(input.charAt(start))) {
                            sb.append(" ");
                            start++;
                        }
                        String in = input.substring(start);
                        sb.append(formatStreetName(in));
                    }
                    retval = sb.toString();
                }
            }
        }
        return retval;
    }

    public String normalize(String in) {
        // Accent removal is delegated to StringUtils.removeAccents.
        return StringUtils.removeAccents(in);
    }
}
