package edu.cmu.fantango.util;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PasswordHash
 * 
 * Salted PBKDF2 hashes of the customers' passwords, stored in FT_CUSTOMER as "salt:hash".
 */
public class PasswordHash
{
    private static final int ITERATIONS = 310000;

    /**
     * Private constructor to prevent object instantiation.
     */
    private PasswordHash()
    {
    }

    /**
     * Hashes a password with the salt of a stored hash, or with a new random salt when stored is null.
     * @return "salt:hash" in Base64, equal to stored when the password is the one stored.
     */
    public static String hash(String password, String stored) throws GeneralSecurityException
    {
        byte[] salt = new byte[16];
        if (stored == null)
            new SecureRandom().nextBytes(salt);
        else
            salt = Base64.getDecoder().decode(stored.substring(0, stored.indexOf(':')));
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash);
    }
}
