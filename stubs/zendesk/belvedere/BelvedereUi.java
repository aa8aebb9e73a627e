/* Stand-in for the Zendesk Belvedere SDK's BelvedereUi (not served here): only the member the project calls. */
package zendesk.belvedere;

import androidx.appcompat.app.AppCompatActivity;

public class BelvedereUi {

    /**
     * The image stream of one activity.
     */
    public static class ImageStream {
        public final AppCompatActivity activity;

        ImageStream(AppCompatActivity activity) {
            this.activity = activity;
        }
    }

    public static ImageStream a(AppCompatActivity activity) {
        return new ImageStream(activity);
    }
}
