/*
 * Maps a company, given by full name or one-letter code, to its drawable resource ID, returning 0
 * when nothing matches.
 */
package com.valrador.util;

import com.valrador.R;

public class CompanyUtil {
    public static int getCompanyImage(String code) {
        int companyImage = 0;
        // Matching is exact and case-sensitive. A null code throws NullPointerException from the
        // string switch, and "BigSweep" is the only name without a one-letter alias.
        switch (code) {
            case "Sabah":
            case "H":
                companyImage = R.drawable.sabah;
                break;
            case "Sandakan":
            case "W":
                companyImage = R.drawable.sandakan;
                break;
            case "Sarawak":
            case "D":
                companyImage = R.drawable.sarawak;
                break;
            case "Kuda":
            case "K":
                companyImage = R.drawable.kuda;
                break;
            case "Magnum":
            case "M":
                companyImage = R.drawable.magnum;
                break;
            case "Singapore":
            case "I":
                companyImage = R.drawable.singapore;
                break;
            case "Toto":
            case "T":
                companyImage = R.drawable.toto;
                break;
            case "BigSweep":
                companyImage = R.drawable.bigsweep;
                break;
            case "GrandDragonLottery":
            case "L":
                companyImage = R.drawable.grand_dragon_lottery;
                break;
        }
        // Still 0 when no case matched, so callers need to check it before using it as a resource
        // ID.
        return companyImage;
    }
}
