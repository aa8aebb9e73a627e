/*
 * Holds the Picasso it was given and builds or configures nothing itself.
 */
package ui;

import com.squareup.picasso.Picasso;

/**
 * Loads the chat's images through one Picasso.
 */
public class ImageLoader {
	public final Picasso picasso;

	public ImageLoader(Picasso picasso) {
		this.picasso = picasso;
	}
}
