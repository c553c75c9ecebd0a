/*
 * Get and set access to a secret key held as a string.
 */
package app.scan.api;

public interface SecretKeyHolder {

    String getSecretKey();

    void setSecretKey(String key);
}
