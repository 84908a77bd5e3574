/*
 * Adds no members, so it behaves exactly like SydApi4j.
 */
package gallador.welbera.main;

public class SydApiMuti extends SydApi4j {
}
