/*
 * Declares a single callback that receives one non-null messaging Event.
 */
package app.messaging.di;

import androidx.annotation.NonNull;

public interface ResultCallback {
	void onEvent(@NonNull zendesk.classic.messaging.Event result);
}
