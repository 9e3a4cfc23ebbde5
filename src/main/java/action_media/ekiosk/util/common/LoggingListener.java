package action_media.ekiosk.util.common;

import action_media.ekiosk.util.logging.Log;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide listener that only logs how a request ended. It returns false, so Glide still handles
 * the result as usual.
 */
public class LoggingListener<A, B> implements RequestListener<A, B> {

    @Override
    public boolean onException(Exception e, A model, Target<B> target, boolean isFirstResource) {
        Log.w("Glide failed to load " + model, e);
        return false;
    }

    @Override
    public boolean onResourceReady(B resource, A model, Target<B> target, boolean isFromMemoryCache, boolean isFirstResource) {
        Log.v("Glide loaded " + model + (isFromMemoryCache ? " from memory" : ""));
        return false;
    }
}
