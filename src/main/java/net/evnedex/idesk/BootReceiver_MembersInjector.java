/*
 * Puts an EventJournal into a BootReceiver's journal field. injectMembers calls the stored
 * provider's get() on each injection and passes the result to the static injectJournal, which
 * assigns the field directly. The journal binding's scope therefore decides whether receivers
 * share one journal.
 */
package net.evnedex.idesk;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.evnedex.idesk.player.journal.EventJournal;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<EventJournal> journalProvider;

  public BootReceiver_MembersInjector(Provider<EventJournal> journalProvider) {
    this.journalProvider = journalProvider;
  }

  public static MembersInjector<BootReceiver> create(Provider<EventJournal> journalProvider) {
    return new BootReceiver_MembersInjector(journalProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    injectJournal(instance, journalProvider.get());
  }

  // Assigns the field directly, so journal in BootReceiver must not be private; a null journal is
  // stored as is.
  public static void injectJournal(BootReceiver instance, EventJournal journal) {
    instance.journal = journal;
  }
}
