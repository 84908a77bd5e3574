/*
 * Merges symmetric, asymmetric and hash operations into one public interface.
 */
package com.welbera.inf;

public interface SydCryptionApi extends SydSYMApi, SydASYMApi, SydHashApi {

}
