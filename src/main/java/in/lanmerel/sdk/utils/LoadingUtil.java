/*
 * Fades a view in or out and sets its final visibility once the animation ends.
 */
package in.lanmerel.sdk.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class LoadingUtil {

    public static void animateView (final View view, final int toVisibility, float toAlpha, int duration) {
        // When showing, the view starts at alpha 0 and fades up to toAlpha. When hiding, toAlpha
        // is ignored and the view fades to 0, so animateView(v, GONE, 0, 200) fades out over 200
        // ms and then sets GONE.
        boolean show = toVisibility == View.VISIBLE;
        if (show) {
            view.setAlpha(0);
        }
        // The view is made visible first so that the fade itself can be seen in both directions.
        view.setVisibility(View.VISIBLE);
        view.animate().setDuration(duration)
                .alpha(show ? toAlpha : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The requested visibility is applied only after the fade, so a hidden
                        // view stays laid out until then.
                        view.setVisibility(toVisibility);
                    }
                });
    }
}
