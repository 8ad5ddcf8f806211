/*
 * Static helpers for parsing and formatting numbers and dates, switching the app's language, and
 * mapping wallet types to drawables. updateLanguage changes the JVM default locale, which
 * dateFormat then uses. parseDouble and numberFormat fix English, so a period is their decimal
 * mark whatever the language.
 */
package com.valrador.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.valrador.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class General {
    public static boolean isNumeric(String strNum) {
        try {
            // Accepts anything Double.parseDouble does, including surrounding spaces, exponents
            // like "1e3" and "NaN". A null string throws NullPointerException, which is not
            // caught.
            Double.parseDouble(strNum);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static double parseDouble(String amount) {
        try {
            NumberFormat format = NumberFormat.getInstance(Locale.ENGLISH);

            // Reads the longest leading number, so "1,234.5" gives 1234.5 and "12abc" gives 12.
            // Text with no leading number returns 0.
            Number number = format.parse(amount);

            return number.doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getDecimalPlaces(double amount) {
        // number of characters after the '.' (46)
        String valueString = BigDecimal.valueOf(amount).toPlainString();

        int index = valueString.indexOf(46);
        return index < 0 ? 0 : valueString.length() - index - 1;
    }

    public static String numberFormat(double value, int decimalPlaces, boolean useSeparator) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.ENGLISH);
        formatter.setGroupingUsed(useSeparator);
        // Setting the minimum and maximum to the same count fixes the number of digits; 1234.5
        // with 2 places and separators gives "1,234.50".
        formatter.setMinimumFractionDigits(decimalPlaces);
        formatter.setMaximumFractionDigits(decimalPlaces);

        return formatter.format(value).toString();
    }

    public static String dateFormat(Date date, String format) {
        String date_format = format == null ? "yyyy-MM-dd HH:mm:ss a" : format;
        // No locale is passed, so the default locale set by updateLanguage decides month names and
        // the AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat(date_format);

        return sdf.format(date).toString();
    }

    public static Context updateLanguage(Context ctx, String lang) {
        Locale locale = getLocale(lang);
        // This changes the default locale for the whole process, not just this context.
        Locale.setDefault(locale);
        Configuration cfg = new Configuration(ctx.getResources().getConfiguration());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cfg.setLocale(locale);
            // On API 17 and later only the returned context carries the new locale, so callers
            // must use the return value.
            ctx = ctx.createConfigurationContext(cfg);
        } else {
            cfg.locale = locale;
            ctx.getResources().updateConfiguration(cfg, ctx.getResources().getDisplayMetrics());
        }

        return ctx;
    }

    public static Locale getLocale(String lang) {
        // Unknown names fall back to English; a null name throws NullPointerException from the
        // string switch.
        switch (lang) {
            case "chinese":
                return Locale.SIMPLIFIED_CHINESE;
            case "malay":
                return new Locale("ms", "");
            default:
                return Locale.ENGLISH;
        }
    }

    public static int getWalletTypeImage(String walletType) {
        int walletTypeImage = 0;
        switch (walletType) {
            case "bitcoin":
                walletTypeImage = R.drawable.coin_btc;
                break;
            case "ethereum":
                walletTypeImage = R.drawable.coin_eth;
                break;
            case "theNuxCoin":
                walletTypeImage = R.drawable.coin_tnc;
                break;
            case "litecoin":
                walletTypeImage = R.drawable.coin_ltc;
                break;
            case "bitcoincash":
                walletTypeImage = R.drawable.coin_bch;
                break;
            case "usd2":
                walletTypeImage = R.drawable.coin_usd2;
                break;
            case "myr2":
                walletTypeImage = R.drawable.coin_myr2;
                break;
            case "sgd2":
                walletTypeImage = R.drawable.coin_sgd2;
                break;
            case "hkd2":
                walletTypeImage = R.drawable.coin_hkd2;
                break;
            case "rmb2":
                walletTypeImage = R.drawable.coin_rmb2;
                break;
            case "eur2":
                walletTypeImage = R.drawable.coin_eur2;
                break;
            case "won2":
                walletTypeImage = R.drawable.coin_won2;
                break;
            case "yen2":
                walletTypeImage = R.drawable.coin_yen2;
                break;
            case "dash":
                walletTypeImage = R.drawable.coin_dash;
                break;
        }

        // 0 means no drawable matched; names are case-sensitive.
        return walletTypeImage;
    }
}
