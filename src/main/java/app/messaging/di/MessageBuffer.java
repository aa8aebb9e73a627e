package app.messaging.di;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Both lists start empty and are exposed directly for callers to change.
 */
public class MessageBuffer {
	public final List<zendesk.classic.messaging.h_2> pendingMessages = new ArrayList<>();
	public final List<zendesk.classic.messaging.b_2> events = new ArrayList<>();

	@Inject
	public MessageBuffer(zendesk.classic.messaging.g_2 attachmentPersistence){

	}
}
