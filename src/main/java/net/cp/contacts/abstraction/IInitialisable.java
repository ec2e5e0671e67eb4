package net.cp.contacts.abstraction;

/**
 * Interface for initialisable access.
 */
public interface IInitialisable {
    /**
     * @return the current initialisation state.
     */
    public boolean isInitialised();

    /**
     * Initialises with the derived settings.
     */
    public void initialise() throws InitialisingException;

}
