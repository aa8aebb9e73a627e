/*
 * Declares the getters through which callers reach the messaging graph's chat config, view model,
 * resources, Picasso, configuration and attachment store.
 */
package app.messaging.di;

import android.content.res.Resources;

import com.squareup.picasso.Picasso;

import storage.AttachmentStore;

public interface MessagingComponent {
	ChatConfig getChatConfig();
	zendesk.classic.messaging.MessagingViewModel getViewModel();
	Resources getResources();
	Picasso getPicasso();
	zendesk.classic.messaging.MessagingConfiguration getConfig();
	AttachmentStore getAttachmentStore();
}
