/*
 * Holds two lists, pending messages and events, which both start empty; ResourceProviderFactory
 * type 1 builds it from a MessagingEvents value.
 */
package app.messaging.di;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class MessageBuffer {
	public final List<zendesk.classic.messaging.PendingMessage> pendingMessages = new ArrayList<>();
	public final List<zendesk.classic.messaging.Event> events = new ArrayList<>();

	@Inject
	public MessageBuffer(zendesk.classic.messaging.MessagingEvents messagingEvents){

	}
}
