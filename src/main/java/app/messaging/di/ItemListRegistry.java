/*
 * Passes lists of messaging items by a one-time token. register stores a list under a random UUID
 * string and returns that string. take removes and returns the list, and gives null for a token
 * that is unknown or already taken.
 */
package app.messaging.di;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public enum ItemListRegistry {
	INSTANCE;
	
	public final Map<String, List<zendesk.classic.messaging.MessagingItem>> registry = new HashMap<>();
	
	public String register(@NonNull List<zendesk.classic.messaging.MessagingItem> items) {
		final String token = UUID.randomUUID().toString();
		registry.put(token, items);
		return token;
	}
	
	public List<zendesk.classic.messaging.MessagingItem> take(@NonNull String token) {
		return registry.remove(token);
	}
}
