/*
 * Checks phone input and character sets with regexes, tells the user through T why a phone number
 * is rejected, and decides membership from the cached login's feature list.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.text.TextUtils;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 输入校验与会员判断
 */
public class AppValidationMgr {
    /**
     * 大陆 11 位手机号
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Matches any single character outside ASCII letters and digits, so find() flags spaces,
     * underscores or Chinese text, e.g. "abc_1" gives true and "" gives false.
     */
    private static final Pattern SPECIAL_CHARACTER = Pattern.compile("[^A-Za-z0-9]");

    /**
     * Null gives false; e.g. "13800138000" matches, "12800138000" fails at the second digit, and a
     * 12-digit string fails the end anchor.
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 含字母、数字以外的字符即为 true
     */
    public static boolean hasSpecialCharacter(String text) {
        return text != null && SPECIAL_CHARACTER.matcher(text).find();
    }

    /**
     * 校验输入的手机号，不通过时提示原因
     */
    public static boolean isInputPhoneSucceed(Context context, String phone) {
        // Null and empty input get the first message; only a non-empty wrong value gets the
        // second.
        if (TextUtils.isEmpty(phone)) {
            T.showShort(context, "请输入手机号码");
            return false;
        }
        if (!isPhone(phone)) {
            T.showShort(context, "请输入正确的手机号码");
            return false;
        }
        return true;
    }

    /**
     * 已登录用户的权益（登录或 userFeatures 返回，缓存在 CacheUtils）中有一项有效即为会员：
     * 限时的未到期、限次的有剩余次数，都不限的为永久。
     */
    public static boolean isVIP() {
        List<UserFeatureVO> features = CacheUtils.getLoginData().getUserFeatures();
        if (features == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (UserFeatureVO feature : features) {
            if (feature == null) {
                continue;
            }
            // A timed feature whose expiry is null counts as expired.
            boolean timeValid = !feature.isLimitExpireTime()
                    || (feature.getExpireTime() != null && feature.getExpireTime().getTime() > now);
            boolean amountValid = !feature.isLimitAmount() || feature.getBalance() > 0;
            // Both limits must hold; e.g. a feature that is still in time but has balance 0 fails,
            // while one with neither limit always passes.
            if (timeValid && amountValid) {
                return true;
            }
        }
        return false;
    }
}
