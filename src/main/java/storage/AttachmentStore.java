/*
 * Builds its folder path under the context's cache directory. The File is only a path; no folder
 * is created here.
 */
package storage;

import android.content.Context;

import java.io.File;

/**
 * Keeps the chat's attachments in one folder under the context's cache folder.
 */
public class AttachmentStore {
	public final File directory;

	private AttachmentStore(File directory) {
		this.directory = directory;
	}

	public static AttachmentStore create(Context context) {
		return new AttachmentStore(new File(context.getCacheDir(), "zendesk_attachments"));
	}
}
