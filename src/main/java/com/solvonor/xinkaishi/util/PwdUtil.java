/*
 * Validates sign-up form input and passwords, and masks phone numbers for display. The
 * four-argument validInput only checks presence and minimum lengths and reports every failure as
 * ERRORDEFAULT. The three-argument form reports which field failed and applies the full
 * checkPassword rules. The compiled patterns are static and shared, and checkPassword gets a fresh
 * Matcher from them on each call.
 */
package com.solvonor.xinkaishi.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PwdUtil {

    private static Pattern digitPattern = Pattern.compile("[0-9]+");
    private static Pattern lowerCasePattern = Pattern.compile("[a-z]+");
    private static Pattern upperCasePattern = Pattern.compile("[A-Z]+");

    private static final String PWD_REGEX = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
    private static final int MAX_PWD_LENGTH = 20;
    private static final int MIN_PWD_LENGTH = 6;

    /**
     * The phone needs at least 10 characters and each password at least MIN_PWD_LENGTH characters.
     */
    public static Validate validInput(String phone, String pwd1, String pwd2, String validateCode) {
        if (TextUtils.isEmpty(phone) || phone.length() < 10) {
            return Validate.ERRORDEFAULT;
        }
        if (TextUtils.isEmpty(validateCode)) {
            return Validate.ERRORDEFAULT;
        }
        if (TextUtils.isEmpty(pwd1) || pwd1.length() < MIN_PWD_LENGTH || TextUtils.isEmpty(pwd2) || pwd2.length() < MIN_PWD_LENGTH)
            return Validate.ERRORDEFAULT;

        return Validate.SUCCESS;

    }

    /**
     * Checks run phone, then code, then password, so the first failing field decides the result.
     */
    public static Validate validInput(String phone, String pwd, String validateCode) {
        if (TextUtils.isEmpty(phone) || phone.length() < 10) {
            return Validate.PHONEERROR;
        }
        if (TextUtils.isEmpty(validateCode)) {
            return Validate.VALIDATEERROR;
        }
        if (!checkPassword(pwd)) {
            return Validate.PWDERROR;
        }

        return Validate.SUCCESS;

    }

    /**
     * The pattern allows zero digits, so an empty string counts as numeric.
     */
    public static boolean isNumeric(String content) {
        Pattern p = Pattern.compile("[0-9]*");
        return p.matcher(content).matches();
    }

    /**
     * Replaces the four characters before the last four with asterisks, so 12345678901 becomes
     * 123****8901; empty input or input shorter than 8 returns an empty string.
     */
    public static String formatDisplayPhone(String phoneNum) {
        String resultPhoneNum = "";
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() >= 8) {
            StringBuffer phone = new StringBuffer(phoneNum);
            phone.replace(phoneNum.length() - 8, phoneNum.length() - 4, "****");
            resultPhoneNum = phone.toString();
        }

        return resultPhoneNum;
    }

    public enum Validate {
        SUCCESS, PWDERROR, VALIDATEERROR, PHONEERROR, ERRORDEFAULT
    }

    /**
     * Accepts 6 to 20 word characters that include at least one digit and at least one letter of
     * either case.
     */
    public static boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password) || password.length() < MIN_PWD_LENGTH || password.length() > MAX_PWD_LENGTH) {
            return false;
        }
        // check all characters are alphanumeric or _
        if (!password.matches("\\w+")) {
            return false;
        }
        // at least one digit
        Matcher matcher = digitPattern.matcher(password);
        if (!matcher.find()) {
            return false;
        }
        // one lowercase letter
        matcher.reset();
        matcher.usePattern(lowerCasePattern);
        if (matcher.find()) {
            return true;
        }
        // one uppercase letter
        matcher.reset();
        matcher.usePattern(upperCasePattern);
        return matcher.find();
    }

}
