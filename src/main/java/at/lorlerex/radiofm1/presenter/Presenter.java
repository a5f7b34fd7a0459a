/*
 * Common lifecycle: initialize sets a presenter up and end tears it down.
 */
package at.lorlerex.radiofm1.presenter;

public abstract class Presenter {
    public abstract void initialize();
    public abstract void end();
}
