/*
 * A javax.inject Provider that builds a MessagingController from resources, the item list, the
 * configuration and a MessageBuffer.
 */
package app.messaging.di;

import android.content.res.Resources;

import java.util.List;

import javax.inject.Provider;

/**
 * Each get() builds a new controller from the current values of the four providers.
 */
public final class MessagingControllerProvider implements Provider<zendesk.classic.messaging.MessagingController> {
	public final Provider<Resources> resourcesProvider;
	public final Provider<List<zendesk.classic.messaging.MessagingItem>> itemsProvider;
	public final Provider<zendesk.classic.messaging.MessagingConfiguration> configProvider;
	public final Provider<MessageBuffer> messageBufferProvider;

	public MessagingControllerProvider(Provider<Resources> resourcesProvider, Provider<List<zendesk.classic.messaging.MessagingItem>> itemsProvider,
									   Provider<zendesk.classic.messaging.MessagingConfiguration> configProvider, Provider<MessageBuffer> messageBufferProvider) {
		this.resourcesProvider = resourcesProvider;
		this.itemsProvider = itemsProvider;
		this.configProvider = configProvider;
		this.messageBufferProvider = messageBufferProvider;
	}

	@Override
	public zendesk.classic.messaging.MessagingController get() {
		// Nothing is cached here. Every get() asks all four providers again, in argument order,
		// and a provider that returns null passes that null straight into the controller.
		return new zendesk.classic.messaging.MessagingController(resourcesProvider.get(), itemsProvider.get(), configProvider.get(), messageBufferProvider.get());
	}
}
