/*
 * Publicly exposes the package-private naked, attached and detached signature interfaces as one
 * type.
 */
package com.welbera.inf;

public interface SydSVApi extends SydNakedSVApi, SydAttachedSVApi, SydDetachedSVApi {
}
