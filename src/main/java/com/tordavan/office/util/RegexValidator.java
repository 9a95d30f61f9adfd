/*
 * Static string checks, each compiling its pattern on every call; the find() calls use patterns
 * anchored with ^ and $, so they test the whole string just as matches() would.
 */
package com.tordavan.office.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexValidator {
  public static boolean isValidCode(String authNumber) {
    Pattern pattern = Pattern.compile("^[0-9]{6}$");
    Matcher m = pattern.matcher(authNumber);
    return m.find();
  }

  public static boolean isValidPwd(String pwd) {
    // 6 to 20 letters, digits or underscores, not starting or ending with an underscore: "_abc123"
    // fails, "abc_123" passes.
    Pattern pattern = Pattern.compile("^(?!_)(?!.*?_$)[dA-Za-z_0-9]{6,20}$");
    Matcher m = pattern.matcher(pwd);
    return m.find();
  }

  public static boolean isValidUserName(String userName) {
    Pattern pattern = Pattern.compile("^(?!_)(?!.*?_$)[\u4e00-\u9fa5]{2,16}$|^[dA-Za-z_0-9]{4,16}$");
    Matcher m = pattern.matcher(userName);
    return m.find();
  }

  public static boolean judgeTwoDecimal(Object numObj) {
    boolean b = false;
    try {
      if (numObj != null) {
        // Optional plus, digits, then at most one digit after a point: "12.5" passes, "12.50"
        // fails.
        b = Pattern.compile("^[+]?([0-9]+(\\.[0-9])?)$").matcher(numObj.toString()).matches();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return b;
  }

  public static boolean isNum(Object numObj) {
    boolean b = false;
    try {
      if (numObj != null) {
        // Exactly three digits after an optional plus: "123" passes, "12" fails.
        b = Pattern.compile("^[+]?([0-9]{3})$").matcher(numObj.toString()).matches();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return b;
  }

  public static boolean isNumOrOneDecimals(Object numObj) {
    return judgeTwoDecimal(numObj) || isNum(numObj);
  }

  public static boolean isCellphone(String number) {
    // matches() needs the whole string to be 11 digits starting with 1.
    Pattern p = Pattern.compile("1[0-9]{10}");
    return p.matcher(number).matches();
  }

  public static boolean isPwd(String pwd){
    Pattern p = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    return p.matcher(pwd).find();
  }

  public static boolean isAuthCode(String code){
    Pattern p = Pattern.compile("[0-9]{6}");
    return p.matcher(code).matches();
  }
}
