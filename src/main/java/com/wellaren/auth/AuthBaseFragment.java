/*
 * Shared helpers for the auth fragments: toasts from a resource id or text, and forwarding loading
 * start and finish to the host's AuthOnLoadingListener.
 */
package com.wellaren.auth;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.service.forum.ServiceResult;

/** Base of the login screens: toasts and the host's loading progress. */
public abstract class AuthBaseFragment extends Fragment {
    /**
     * Assigned by subclasses, not here; it must be set before loadingStart or loadingFinish, which
     * call it directly.
     */
    protected AuthOnLoadingListener loader;

    protected void showToast(int id) {
        showToast(getString(id));
    }

    protected void showToast(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    protected void loadingStart() {
        loader.onLoadingStart();
    }

    protected void loadingFinish() {
        loader.onLoadingFinish();
    }

    /** Ends the loading and tells whether the request succeeded; if not, toasts why. */
    protected boolean loadingFinish(ServiceResult<?> result, int failedToast) {
        loadingFinish();
        if (!result.success) {
            // The server's message wins; the resource text is used only when that message is null.
            showToast(result.message != null ? result.message : getString(failedToast));
        }
        return result.success;
    }
}
