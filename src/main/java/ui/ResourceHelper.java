/*
 * Holds the Resources it was given and has no lookup logic of its own.
 */
package ui;

import android.content.res.Resources;

/**
 * Reads the chat's resources from one Resources.
 */
public class ResourceHelper {
	public final Resources resources;

	public ResourceHelper(Resources resources) {
		this.resources = resources;
	}
}
