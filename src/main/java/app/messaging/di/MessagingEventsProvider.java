/*
 * A Provider that builds a MessagingEvents from a Context and a ChatPreferences, each taken from
 * its own provider.
 */
package app.messaging.di;

import android.content.Context;

import javax.inject.Provider;

/**
 * Each get() builds new messaging events from the context and a ChatPreferences.
 */
public final class MessagingEventsProvider implements Provider<zendesk.classic.messaging.MessagingEvents> {
	public final Provider<Context> contextProvider;
	public final Provider<ChatPreferences> chatPreferencesProvider;

	public MessagingEventsProvider(Provider<Context> contextProvider, Provider<ChatPreferences> chatPreferencesProvider) {
		this.contextProvider = contextProvider;
		this.chatPreferencesProvider = chatPreferencesProvider;
	}

	@Override
	public zendesk.classic.messaging.MessagingEvents get() {
		// Both providers are asked again on every get(), so a non-caching chatPreferencesProvider
		// gives each MessagingEvents its own ChatPreferences.
		return new zendesk.classic.messaging.MessagingEvents(contextProvider.get(), chatPreferencesProvider.get());
	}
}
