package app.messaging.di;

import android.content.res.Resources;

import java.util.List;

import javax.inject.Provider;

/**
 * Each get() builds a new controller from the current values of the four providers.
 */
public final class MessagingControllerProvider implements Provider<zendesk.classic.messaging.k_2> {
	public final Provider<Resources> resourcesProvider;
	public final Provider<List<zendesk.classic.messaging.a_2>> itemsProvider;
	public final Provider<zendesk.classic.messaging.e_2> configProvider;
	public final Provider<MessageBuffer> messageBufferProvider;

	public MessagingControllerProvider(Provider<Resources> resourcesProvider, Provider<List<zendesk.classic.messaging.a_2>> itemsProvider,
									   Provider<zendesk.classic.messaging.e_2> configProvider, Provider<MessageBuffer> messageBufferProvider) {
		this.resourcesProvider = resourcesProvider;
		this.itemsProvider = itemsProvider;
		this.configProvider = configProvider;
		this.messageBufferProvider = messageBufferProvider;
	}

	@Override
	public zendesk.classic.messaging.k_2 get() {
		return new zendesk.classic.messaging.k_2(resourcesProvider.get(), itemsProvider.get(), configProvider.get(), messageBufferProvider.get());
	}
}
