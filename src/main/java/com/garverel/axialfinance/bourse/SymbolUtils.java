/*
 * Static parsers for symbol text made of a mnemonic, a space and a qualifier, where several
 * methods first cut off anything from a "-" onward. The predicates classify the qualifier as
 * rolling (a number then "!"), range (two sides around ":"), numeric range, option or future code.
 * The parse methods extract the numbers, and findExpiringStock picks the rank-th not yet expired
 * stock of a mnemonic.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Tools to parse symbols 'string
 */
public class SymbolUtils {

    /**
     * A "-" at position 0 is not treated as a separator, so "-X" is kept whole; for "$ABC 3!-Q"
     * the prefix is "$ABC 3!", the first word "$ABC" and the result "ABC". Blank or null input
     * throws WorkspaceException.
     */
    public static String getRootSymbol(String fullSymbolText) throws WorkspaceException {
        if (StringUtils.isNotBlank(fullSymbolText)) {
            String blaBla = "";
            int blaBlaIndex = fullSymbolText.indexOf("-");
            if (blaBlaIndex > 0) {
                blaBla = fullSymbolText.substring(0, blaBlaIndex);
            } else {
                blaBla = fullSymbolText;
            }

            String symbol = "";
            int symbolIndex = blaBla.indexOf(" ");
            if (symbolIndex < 0) {
                symbol = blaBla;
            } else {
                symbol = blaBla.substring(0, symbolIndex);
            }

            // Only one leading "$" is removed.
            if (symbol.startsWith("$")) {
                symbol = symbol.substring(1);
            }
            return symbol;
        }
        throw new WorkspaceException("Unparsable symbol " + fullSymbolText);
    }

    public static boolean isRollingSymbol(String fullSymbolText) {
        if (StringUtils.isNotBlank(fullSymbolText)) {
            String blaBla = "";
            int blaBlaIndex = fullSymbolText.indexOf("-");
            if (blaBlaIndex > 0) {
                blaBla = fullSymbolText.substring(0, blaBlaIndex);
            } else {
                blaBla = fullSymbolText;
            }
            // String.split drops trailing empty strings but keeps inner ones, so "ABC  3!" with
            // two spaces yields three parts and fails the length check.
            String[] splitted = blaBla.split(" ");
            if (splitted.length == 2) {
                String rackText = splitted[1];
                if (StringUtils.isNotBlank(rackText)) {
                    // For "ABC 12!" the qualifier "12!" loses its "!" and "12" parses, giving
                    // true; "ABC 12" and "ABC x!" give false.
                    if (rackText.endsWith("!")) {
                        rackText = rackText.substring(0, rackText.length() - 1);
                        try {
                            Integer.parseInt(rackText);
                            return true;
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean isRangeSymbol(String fullSymbolText) {
        if (StringUtils.isNotBlank(fullSymbolText)) {
            String blaBla = "";
            int blaBlaIndex = fullSymbolText.indexOf("-");
            if (blaBlaIndex > 0) {
                blaBla = fullSymbolText.substring(0, blaBlaIndex);
            } else {
                blaBla = fullSymbolText;
            }
            String[] splitted = blaBla.split(" ");
            if (splitted.length == 2) {
                String mnemo = splitted[0];
                String rackText = splitted[1];
                // The split is at the first ":" only, so "ABC 1:2:3" gives sides "1" and "2:3" and
                // still counts; a "!" on either side makes it false, e.g. "ABC 10:20" is true and
                // "ABC 1!:ABC3!" is not.
                if (StringUtils.isNotBlank(rackText) && rackText.contains(":")) {
                    int racksIndex = rackText.indexOf(":");
                    String rack1 = rackText.substring(0, racksIndex);
                    String rack2 = rackText.substring(racksIndex + 1);
                    if (StringUtils.isNotBlank(rack1) && !rack1.contains(" ")
                            && StringUtils.isNotBlank(rack2) && !rack2.contains(" ")
                            && !rack1.contains("!") && !rack2.contains("!")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isNumericRangeSymbol(String fullSymbolText) {
        if (StringUtils.isNotBlank(fullSymbolText)) {
            String blaBla = "";
            int blaBlaIndex = fullSymbolText.indexOf("-");
            if (blaBlaIndex > 0) {
                blaBla = fullSymbolText.substring(0, blaBlaIndex);
            } else {
                blaBla = fullSymbolText;
            }
            String[] splitted = blaBla.split(" ");
            if (splitted.length == 2) {
                String mnemo = splitted[0];
                String rackText = splitted[1];
                if (StringUtils.isNotBlank(rackText) && rackText.contains(":")) {
                    int racksIndex = rackText.indexOf(":");
                    String rack1 = rackText.substring(0, racksIndex);
                    String rack2 = rackText.substring(racksIndex + 1);
                    if (StringUtils.isNotBlank(rack1) && !rack1.contains(" ")
                            && StringUtils.isNotBlank(rack2) && !rack2.contains(" ")) {
                        // Both sides must end with "!" and the right side must begin with the
                        // mnemonic, as in "ABC 1!:ABC3!".
                        if (rack1.endsWith("!") && rack2.endsWith("!") && rack2.startsWith(mnemo)) {
                            String finalRack = rack2.replace(mnemo, "").replace("!", "");
                            try {
                                Integer.parseInt(finalRack);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean isIndexSymbol(String fullSymbolText) {
        return StringUtils.isNotBlank(fullSymbolText) && fullSymbolText.startsWith("%");
    }

    public static boolean isOptionSymbol(String fullSymbolText) {
        if (StringUtils.isNotBlank(fullSymbolText)) {
            String blaBla = "";
            int blaBlaIndex = fullSymbolText.indexOf("-");
            if (blaBlaIndex > 0) {
                blaBla = fullSymbolText.substring(0, blaBlaIndex);
            } else {
                blaBla = fullSymbolText;
            }

            String[] splitted = blaBla.split(" ");

            if (splitted.length == 2) {
                String mnemo = splitted[1];
                // The qualifier must be exactly five characters: either a letter first and digits
                // parsed from positions 1 to 4, as in "C1234", or a digit first, a letter last and
                // positions 0 to 3 parsed, as in "1234C".
                if (mnemo.length() == 5) {
                    String firstDigit = mnemo.substring(0, 1);
                    String lastDigit = mnemo.substring(4);
                    if (StringUtils.isAlpha(firstDigit) && StringUtils.isNumeric(lastDigit)) {
                        try {
                            Integer.parseInt(mnemo.substring(1, 5));
                            return true;
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    } else if (StringUtils.isNumeric(firstDigit) && StringUtils.isAlpha(lastDigit)) {
                        try {
                            Integer.parseInt(mnemo.substring(0, 4));
                            return true;
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean matchesSymbol(String desc, String letters) {
        return false;
    }

    public static boolean isFutureContract(String market, String text) {
        // Only codes of 2, 3 or 5 characters are considered.
        if (text.length() != 2 && text.length() != 3 && text.length() != 5) {
            return false;
        }
        String firstPart;
        String lastPart;

        // The month code is the first character unless the market equals one of the two codes
        // tested, in any letter case, in which case it is the last character; a null market uses
        // the first. For a null market and "X24", "X" is looked up in FUTURE_MONTH_CODES and "24"
        // must parse as an int.
        if (market == null || (!"ICE".equals(market.toUpperCase())) && (!"EEX".equals(market.toUpperCase()))) {
            firstPart = text.substring(0, 1);
            lastPart = text.substring(1);
        } else {
            firstPart = text.substring(text.length() - 1);
            lastPart = text.substring(0, text.length() - 1);
        }

        boolean contains = false;
        for (int i = 0; i < CaltaRexSymbols.FUTURE_MONTH_CODES.length; i++) {
            if (CaltaRexSymbols.FUTURE_MONTH_CODES[i].equals(firstPart)) {
                contains = true;
                break;
            }

        }
        if (!contains) {
            return false;
        }
        try {
            Integer.parseInt(lastPart);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int parseRollingValue(String fullSymbolText) throws WorkspaceException {
        // The number sits between the first space and the first "!", which must come at least two
        // characters after the space: "ABC 12!" gives 12, while "ABC !" or text with no space
        // after position 0 throws.
        int index1 = fullSymbolText.indexOf(" ");
        int index2 = fullSymbolText.indexOf("!");
        if (index1 > 0 && index2 > 0 && index2 > index1 + 1) {
            try {
                return Integer.parseInt(fullSymbolText.substring(index1 + 1, index2));
            } catch (NumberFormatException e) {
                throw new WorkspaceException("Wrong Rolling symbol " + fullSymbolText);
            }
        } else {
            throw new WorkspaceException("Wrong Rolling symbol " + fullSymbolText);
        }
    }

    public static int[] parseRangeBounds(String fullSymbolText) throws WorkspaceException {
        String blaBla = "";
        int blaBlaIndex = fullSymbolText.indexOf("-");
        if (blaBlaIndex > 0) {
            blaBla = fullSymbolText.substring(0, blaBlaIndex);
        } else {
            blaBla = fullSymbolText;
        }

        // Both bounds default to 0 and come back as {0, 0} when the text lacks the range shape;
        // the upper bound stays 0 unless the right side starts with the mnemonic.
        int rack1 = 0;
        int rack2 = 0;
        String mnemo = "";
        String[] splitted = blaBla.split(" ");
        if (splitted.length == 2) {
            mnemo = splitted[0];
            String rackText = splitted[1];
            if (StringUtils.isNotBlank(rackText) && rackText.contains(":")) {
                int racksIndex = rackText.indexOf(":");
                String montantRack1 = rackText.substring(0, racksIndex);
                String montantRack2 = rackText.substring(racksIndex + 1);
                if (StringUtils.isNotBlank(montantRack1) && !montantRack1.contains(" ")
                        && StringUtils.isNotBlank(montantRack2) && !montantRack2.contains(" ")) {
                    if (montantRack1.endsWith("!") && montantRack2.endsWith("!")) {
                        rack1 = parseRangeField(montantRack1);
                        if (montantRack2.startsWith(mnemo)) {
                            // replace removes every occurrence of the mnemonic and every "!", so
                            // "ABC 2!:ABC5!" yields {2, 5}.
                            String finalRack = montantRack2.replace(mnemo, "").replace("!", "");
                            try {
                                rack2 = Integer.parseInt(finalRack);
                            } catch (NumberFormatException e) {
                                throw new WorkspaceException("Wrong field for range " + finalRack);
                            }
                        }

                    }

                }
            }
        }

        int[] res = {rack1, rack2};
        return res;
    }

    /**
     * @param montantRack into scheme NUMBER'!'
     */
    private static int parseRangeField(String montantRack) throws WorkspaceException {
        // Every "!" is removed, not just the trailing one, before parsing.
        montantRack = montantRack.replace("!", "");
        try {
            return Integer.parseInt(montantRack);
        } catch (NumberFormatException e) {
            throw new WorkspaceException("Wrong field for range " + montantRack);
        }
    }

    public static Stock findExpiringStock(Segment segment, String mnemo, int rank) {
        // Today and each expiry are both cut to the start of day in the segment's current time
        // zone, so a stock expiring today does not count.
        Date current = DateHelper.startOfDayIn(new Date(), segment.getCurrentSchedule().getTimeZone());
        List<Stock> all = StockRepository.getInstance().findStocksBySegmentAndMnemo(segment, mnemo);
        int i = 0;
        // rank is 1-based and counts only stocks with a later expiry, in the order the repository
        // returns them; rank 2 returns the second such stock, and a rank below 1 or beyond the
        // count gives null.
        for (Stock stock : all) {
            if (stock.getDateExpiration() != null && DateHelper.startOfDayIn(stock.getDateExpiration(), segment.getCurrentSchedule().getTimeZone()).after(current)) {
                i++;
                if (rank == i) {
                    return stock;
                }
            }
        }
        return null;
    }
}
