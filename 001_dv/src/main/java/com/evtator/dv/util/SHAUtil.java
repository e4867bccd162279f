/*
 * Makes a random ID by SHA-1 hashing 256 random bytes into 40 lowercase hex characters.
 */
package com.evtator.dv.util;

import java.util.Random;

import org.apache.commons.codec.digest.DigestUtils;

public class SHAUtil {
    public static String generateRandomSHA1() {
        byte[] bytes = new byte[256];
        new Random().nextBytes(bytes);
        return DigestUtils.sha1Hex(bytes);
    }
}
