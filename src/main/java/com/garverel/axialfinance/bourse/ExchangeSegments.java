/*
 * Decides, from the edition reported by PlatformInfo, which exchanges, segment types, segments and
 * geographic zones the application offers. Fixed id tables, chosen per edition, are turned into
 * model objects by looking up each id in ExchangeRepository or SegmentCache. Ids the lookup does
 * not resolve are dropped, so a returned list may be shorter than its table. Lists are rebuilt on
 * each call, and their order follows the order of the tables.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.GeoZoneCache;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.ZoneGeo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class ExchangeSegments {

    /**
     * Ids 187, 193, 256 and 257 also appear in the per-exchange tables of getSegmentsByExchange,
     * for exchanges 1, 20, 2 and 3.
     */
    public static int[] segmentExcludedIds = {
        187,
        193,
        194,
        256,
        257,
    };

    /**
     * Donne les échanges autorisés selon la version, null si aucune
     * restriction.
     */
    public static int[] getPlatformExchangeIds() {

        // A non-null result makes isExchangeAllowed a plain whitelist check that ignores the
        // removed flag and the exchange version.
        if (PlatformInfo.isPlatform()) {
            return new int[]{
                1, 2, 3, 5, 8, 10, 21, 22, 23,
            };
        }

        if (PlatformInfo.isCommodities()) {
            return new int[]{
                1, 2, 3, 5, 7, 8, 9, 10, 20, 21, 22, 24, 25, 27, 31, 32, 33, 34, 38, 42, 43, 48, 51, 61,
                62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 75, 76, 77,
            };
        }
        // Null, not an empty array, means no restriction; an empty array would instead make
        // isExchangeAllowed reject every exchange.
        return null;

    }

    /**
     * Donne les identifiants des types de segments selon la version.
     */
    private static int[] getSegmentTypeIds() {

        // This list is not sorted. Membership tests do not depend on order, but
        // getSegmentTypeSegments concatenates segments in exactly this order, type 1 first and
        // type 73 last.
        if (PlatformInfo.isCommodities()) {
            return new int[]{
                1, 24, 43, 51, 61, 63, 64, 65, 67, 66, 3, 5, 7, 8, 9, 20, 72, 71, 21, 68, 62, 38, 73
            };
        }

        // Several ids here, such as 2, 4 and 11, have no case in getSegmentsByType, so they pass
        // isSegmentTypeIdEnabled yet add no segments.
        return new int[]{
            1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 13, 14, 15, 16, 20, 21, 22, 23, 24, 25, 27, 31, 32, 34, 43, 44,
            45, 46, 47, 48, 49, 50, 51, 56, 60, 61, 62, 63, 64, 65, 66,
        };
    }

    /**
     * The order of these ids sets the order of both getExchanges and getExchangeSegments.
     */
    private static int[] getExchangeIds() {

        if (PlatformInfo.isCommodities()) {
            return new int[]{
                1, 51, 61, 24, 63, 64, 65, 66,
            };
        }
        return new int[]{
            1, 2, 3, 20, 51, 65, 61, 24,
        };
    }

    /**
     * Precondition: exchange is non-null, since every path dereferences it.
     */
    public static boolean isExchangeAllowed(Exchange exchange) {
        int[] allowedIds = getPlatformExchangeIds();
        if (allowedIds != null) {
            // Example: when isPlatform is true, exchange 4 gives false and exchange 5 gives true,
            // even if exchange 5 is marked removed or has version 2.
            return ArrayUtils.contains(allowedIds, exchange.getId());
        }

        // Exclure les échanges supprimés
        if (exchange.isRemoved()) {
            return false;
        }

        // Version 0 is allowed everywhere, version 1 everywhere except Premier, and version 2 only
        // on day-by-day; any other version is refused. For example, a version 1 exchange on Expert
        // gives true.
        switch (exchange.getVersion()) {
            case 0:
                return true;
            case 1:
                return !PlatformInfo.isPremier();
            case 2:
                return PlatformInfo.isDayByDay();
            default:
                return false;
        }
    }

    public static boolean isSegmentTypeIdEnabled(final int segmentId) {
        // The array is rebuilt and searched linearly on each call.
        return ArrayUtils.contains(getSegmentTypeIds(), segmentId);
    }

    public static List<Exchange> getExchanges() {
        List<Exchange> result = new ArrayList<>();
        for (int id : getExchangeIds()) {
            // An unknown id comes back as null and is skipped, so a missing exchange shortens the
            // list instead of failing.
            Exchange exchange = ExchangeRepository.getInstance().getExchange(id);
            if (exchange != null) {
                result.add(exchange);
            }
        }
        return result;
    }

    public static List<Segment> getExchangeSegments() {
        List<Segment> result = new ArrayList<>();
        for (int id : getExchangeIds()) {
            // Segments are appended exchange by exchange, and nothing removes duplicates across
            // exchanges.
            result.addAll(ExchangeSegments.getSegmentsByExchange(id));
        }
        return result;
    }

    public static List<Segment> getSegmentTypeSegments() {
        List<Segment> result = new ArrayList<>();
        for (int id : getSegmentTypeIds()) {
            result.addAll(ExchangeSegments.getSegmentsByType(id));
        }
        return result;
    }

    public static List<Segment> getSpecialSegments() {
        List<Segment> result = getSegmentTypeSegments();
        // Segment 157 is also in type 24's table, and both editions enable type 24, so the result
        // can hold it twice.
        addSegments(result, new int[]{226, 157, 238, 239, 240, 241});
        return result;
    }

    /**
     * Donne la liste des segments d'un type donné.
     */
    public static List<Segment> getSegmentsByType(int id) {

        // The empty default makes an unmapped type, such as 2, yield an empty list rather than
        // null.
        int[] ids = new int[]{};

        switch (id) {
            case 1:
                ids = new int[]{0, 1, 2, 3, 192,};
                break;
            case 3:
                ids = new int[]{19, 20, 21, 22, 205,};
                break;
            case 20:
                ids = new int[]{109, 188,};
                break;
            case 24:
                ids = new int[]{159, 155, 161, 157,};
                break;
            case 38:
                ids = new int[]{236,};
                break;
            case 43:
                ids = new int[]{102, 173, 174, 180,};
                break;
            case 51:
                ids = new int[]{112, 221, 163,};
                break;
            case 61:
                ids = new int[]{165, 167, 168,};
                break;
            case 62:
                ids = new int[]{244,};
                break;
            case 63:
                ids = new int[]{220, 196, 197,};
                break;
            case 64:
                ids = new int[]{198,};
                break;
            case 65:
                ids = new int[]{227, 242,};
                break;
            case 66:
                ids = new int[]{229,};
                break;
            case 67:
                ids = new int[]{235,};
                break;
            case 68:
                ids = new int[]{237,};
                break;
            case 71:
                ids = new int[]{245, 258,};
                break;
            case 72:
                ids = new int[]{246,};
                break;
            case 73:
                ids = new int[]{247,};
                break;
            default:
                break;
        }

        List<Segment> result = new ArrayList<>();
        addSegments(result, ids);
        return result;
    }

    /**
     * Donne la liste des segments d'un echange donné.
     */
    public static List<Segment> getSegmentsByExchange(final int id) {
        // Same fallback as getSegmentsByType: an unmapped exchange id, such as 5, gives an empty
        // list.
        int[] ids = new int[]{};

        switch (id) {
            case 1:
                ids = new int[]{187, 225,};
                break;
            case 2:
                ids = new int[]{256,};
                break;
            case 3:
                ids = new int[]{257,};
                break;
            case 20:
                ids = new int[]{193, 267,};
                break;
            case 24:
                ids = new int[]{195, 110, 160, 156};
                break;
            case 51:
                ids = new int[]{232, 231, 233};
                break;
            case 61:
                ids = new int[]{158, 222};
                break;
            case 63:
                ids = new int[]{223, 224};
                break;
            case 64:
                ids = new int[]{199};
                break;
            case 65:
                ids = new int[]{228, 243};
                break;
            case 66:
                ids = new int[]{230};
                break;
            default:
                break;
        }

        List<Segment> result = new ArrayList<>();
        addSegments(result, ids);
        return result;
    }

    /**
     * Ajoute les segments de ces identifiants; ceux que le référentiel ne connaît pas sont sautés,
     * comme dans getExchanges.
     */
    private static void addSegments(List<Segment> result, int[] ids) {
        // Input order is kept, and a repeated id adds the same segment twice.
        for (int segmentId : ids) {
            Segment segment = SegmentCache.getInstance().getSegment(segmentId);
            if (segment != null) {
                result.add(segment);
            }
        }
    }

    public static List<ZoneGeo> getZones() {
        List<ZoneGeo> zones = GeoZoneCache.getInstance().getZones();
        // On other editions the cache's own list is returned as is. Here it is copied first, so
        // removeIf changes only the local list.
        if (PlatformInfo.isCommodities()) {
            // ne garder que les zones EUW, AMN, ASE et ALL
            zones = new ArrayList<>(zones);
            zones.removeIf((ZoneGeo t) -> {
                // Codes are compared case-sensitively, and a zone with a null code is removed
                // because equals on the literals returns false.
                return !("EUW".equals(t.getCode())
                         || "AMN".equals(t.getCode())
                         || "ASE".equals(t.getCode())
                         || "ALL".equals(t.getCode()));
            });
        }
        return zones;
    }

}
