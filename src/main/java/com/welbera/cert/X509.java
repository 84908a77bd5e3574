/*
 * Declares a certificate subtype that adds nothing to the public key holder it extends.
 */
package com.welbera.cert;

public class X509  extends  Cert{

}
