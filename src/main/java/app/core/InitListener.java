package app.core;

/**
 * Told by BillingService when billing is set up and whenever the purchases change.
 */
public interface InitListener {
   /**
    * No data is passed, so a listener reads the current state itself.
    */
   void onUpdated();
}
