/*
 * Declares a single query, isReady, for implementers to report readiness.
 */
package at.lorlerex.radiofm1.views;

public interface View {

    boolean isReady();
}
