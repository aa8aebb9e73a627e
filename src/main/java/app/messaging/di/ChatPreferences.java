/*
 * Opens one fixed private SharedPreferences file of the given context when it is built, and keeps
 * it as the chat's stored settings.
 */
package app.messaging.di;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat's stored preferences, read from the context's private shared preferences.
 */
public class ChatPreferences {
	public final SharedPreferences preferences;

	public ChatPreferences(Context context) {
		this.preferences = context.getSharedPreferences("zendesk_chat_preferences", Context.MODE_PRIVATE);
	}
}
